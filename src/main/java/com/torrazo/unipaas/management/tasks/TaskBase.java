package com.torrazo.unipaas.management.tasks;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.gui.Property;
import com.torrazo.util.DataType;

/**
 * The task as the data views and the client manager know it; the runtime task (ClientTask) extends it.
 */
public abstract class TaskBase extends Task {

	/** @return the level the task runs at: 'T' task, 'R' record, 'C' control */
	public abstract int getLevel();

	public abstract boolean isSubForm();

	/** how the task's records are refreshed */
	public abstract void setRefreshType(char type);

	public abstract com.torrazo.richclient.tasks.ActionManager getActionManager();

	/** @return whether the task's current record goes whole to the server */
	public abstract boolean needsFullRecord();

	/**
	 * @return the value of an expression of the task as a string, formatted as the given type and size
	 */
	public abstract String resolveValue(int expressionId, DataType type, int size, boolean isUnicode, DataType basicType,
			boolean alwaysEvaluate, ValueHolder wasEvaluated);

	/**
	 * Final, so subclasses change getControlProperty rather than this.
	 */
	public final Property getProp(int propertyId) {
		return getControlProperty(propertyId);
	}

	public final void setProp(int propertyId, String value) {
		// Goes through sendTaskEvent rather than changing the property here.
		sendTaskEvent(propertyId, value);
	}

	/**
	 * @return the boolean value of the task's property, the default when the task has no such property
	 */
	public final boolean checkProp(int propertyId, boolean defaultValue) {
		// The default applies only when the task has no such property.
		return getBooleanFlag(propertyId, defaultValue);
	}

	/**
	 * @return how many parents the task has
	 */
	public final int getTaskDepth() {
		int depth = 0;
		// A task with no parent gives 0, its child 1, the child's child 2.
		for (ManagedTask task = parentTask; task != null; task = task.parentTask) {
			depth++;
		}
		return depth;
	}
}
