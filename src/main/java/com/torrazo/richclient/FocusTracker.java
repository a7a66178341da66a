package com.torrazo.richclient;

import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.unipaas.management.gui.ControlBase;

/**
 * The control of the rich client that has the focus now.
 */
public final class FocusTracker {
	private FocusTracker() {
	}

	/** The focused control, null when no rich-client control has the focus. */
	public static ControlItem getFocusedControl() {
		// The framework's ClientManager, not this package's. A focused control of another kind
		// reads as null.
		ControlBase control = com.torrazo.unipaas.ClientManager.getFocusedControl();
		return control instanceof ControlItem ? (ControlItem) control : null;
	}
}
