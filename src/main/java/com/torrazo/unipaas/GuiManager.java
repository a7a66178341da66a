package com.torrazo.unipaas;

import com.torrazo.unipaas.gui.CursorType;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.TaskWindow;
import com.torrazo.unipaas.management.tasks.ManagedTask;

/**
 * The GUI services that the client's runtime asks for: the windows of tasks, selections, the cursor.
 */
public final class GuiManager {

	/**
	 * The instance is created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final GuiManager instance = new GuiManager();

	private GuiManager() {
	}

	public static GuiManager getInstance() {
		return instance;
	}

	/** @return the window of the task's form, null when the task shows no window */
	public TaskWindow getTaskWindow(ManagedTask task) {
		BaseForm form = task != null ? task.getForm() : null;
		// A form that is not a TaskWindow counts as no window.
		return form instanceof TaskWindow ? (TaskWindow) form : null;
	}

	/**
	 * selects text in the control on its current line
	 * 
	 * @param end -1 selects to the end of the text
	 */
	public static void setSelection(ControlBase control, int start, int end, int index) {
		// The control must not be null, because its display line is read before anything is sent.
		FormBridge.setSelection(control, control.getDisplayLine(true), start, end, index);
	}

	public static void changeCursor(CursorType cursorType) {
		// The result is dropped, so a cursor that could not be set goes unreported.
		FormBridge.hasCursor(cursorType);
	}
}
