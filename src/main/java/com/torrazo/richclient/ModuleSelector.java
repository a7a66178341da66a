package com.torrazo.richclient;

import com.torrazo.richclient.gui.ControlItem;

/**
 * The module (a container control: a tab or frame of subforms) that the user selected last.
 */
public class ModuleSelector {
	/**
	 * Shared by all; null when no module is selected (RuntimeContext.reset clears it).
	 */
	private static ModuleSelector current;

	private final ControlItem container;

	public ModuleSelector(ControlItem container) {
		this.container = container;
	}

	public static ModuleSelector getCurrent() {
		return current;
	}

	public static void setCurrent(ModuleSelector selector) {
		current = selector;
	}

	/** Whether the control lies inside the selected module. */
	public boolean isInside(ControlItem control) {
		// Walks up the parents, so the container itself counts as inside.
		for (ControlItem c = control; c != null; c = c.getParentItem()) {
			if (c == container) {
				return true;
			}
		}
		return false;
	}
}
