package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;

/**
 * A control is validated: its pre- or post-validation event is queued.
 */
public class ValidationCallback {
	private final GuiEventHandler handler;

	public ValidationCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

/**
 * before picks the event: true queues the pre-validation event, false the post-validation one.
 */
public void onValidate(Control control, boolean before) {
	if (before) {
		handler.sendPreValidate(control);
	}
	else {
		handler.sendPostValidate(control);
	}
}
}
