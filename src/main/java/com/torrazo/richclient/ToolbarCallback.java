package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.ToolbarHandler;

/**
 * A toolbar button was pressed: a click on its control.
 */
public class ToolbarCallback implements ToolbarHandler {
	private final GuiEventHandler handler;

	public ToolbarCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void handle(Control control) {
	// A toolbar button has no component index of its own, so 0 is sent.
	handler.sendClickEvent(control, 0);
}
}
