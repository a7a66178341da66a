package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;

/**
 * A data event of a control (an event name with its parameters).
 */
public class DataCallback {
	private final GuiEventHandler handler;

	public DataCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public void onData(String eventNameAndParams, Control control, int compIdx, boolean modify) {
	// Forwarded unchanged; the event name and its parameters arrive as one string.
	handler.sendDataEvent(eventNameAndParams, control, compIdx, modify);
}
}
