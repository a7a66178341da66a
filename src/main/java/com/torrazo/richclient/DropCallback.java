package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;

/**
 * Something was dropped on a control: the event carries the dropped data.
 */
public class DropCallback {
	private final GuiEventHandler handler;

	public DropCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public void onDrop(Control control, int eventCode, String data) {
	// The caller's event code is kept; the dropped data becomes the event's string.
	handler.sendStringEvent(control, eventCode, data);
}
}
