package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.FocusHandler;
import com.torrazo.unipaas.gui.GuiObject;

/**
 * A control got the focus: its pre-validation (control prefix) event is queued.
 */
public class FocusCallback implements FocusHandler {
	private final GuiEventHandler handler;

	public FocusCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void focus(GuiObject guiObject, DataBinding db) {
	// Only rich-client controls get a pre-validate event; other GUI objects getting focus send
	// nothing.
	if (guiObject instanceof Control) {
		handler.sendPreValidate((Control) guiObject);
	}
}
}
