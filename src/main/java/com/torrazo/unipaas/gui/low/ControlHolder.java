package com.torrazo.unipaas.gui.low;

import com.torrazo.unipaas.management.gui.ControlBase;

/**
 * Links a view to the runtime object it shows: a control (with the table line it stands on) or a form.
 */
public class ControlHolder {
	private final Object guiObject;
	private final int line;

	public ControlHolder(Object guiObject, int line) {
		this.guiObject = guiObject;
		this.line = line;
	}

	/** the runtime object: a control or a form */
	public Object getGuiObject() {
		return guiObject;
	}

	/** the control, or null when the view shows a form */
	public ControlBase getControl() {
		return guiObject instanceof ControlBase ? (ControlBase) guiObject : null;
	}

	/** the runtime object that manages the view (the form, for a form's view) */
	public Object getManager() {
		// Returns the same object as getGuiObject.
		return guiObject;
	}

	public int getLine() {
		return line;
	}

	@Override
	public boolean equals(Object other) {
		// Two holders are equal only for the same runtime object (by identity) on the same line;
		// hashCode uses the identity hash to match.
		return other instanceof ControlHolder && ((ControlHolder) other).guiObject == guiObject
				&& ((ControlHolder) other).line == line;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(guiObject) * 31 + line;
	}
}
