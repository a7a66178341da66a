package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;

/**
 * The value of a control changed: its value event is queued.
 */
public class ValueCallback {
	private final GuiEventHandler handler;

	public ValueCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

/**
 * The component index and the verify flag go on unchanged to the handler.
 */
public void onValue(Control control, int compIdx, boolean verify) {
	handler.sendValueEvent(control, compIdx, verify);
}
}
