package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.TextHandler;

/**
 * The text of a control changed: a text event carries it.
 */
public class TextCallback implements TextHandler {
	private final GuiEventHandler handler;

	public TextCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void handle(Control control, String data) {
	// The data is passed on unchanged; TextChangeCallback sends the same text event.
	handler.sendTextEvent(control, data);
}
}
