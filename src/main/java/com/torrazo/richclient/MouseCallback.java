package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;

/**
 * A mouse (touch) click on a control.
 */
public class MouseCallback {
	private final GuiEventHandler handler;

	public MouseCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public void onClick(Control control, int compIdx) {
	// ToolbarCallback sends the same click event with index 0.
	handler.sendClickEvent(control, compIdx);
}
}
