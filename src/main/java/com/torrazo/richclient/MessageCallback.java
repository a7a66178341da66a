package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.MessageHandler;

/**
 * A message for the application (from a control): a message event carries it.
 */
public class MessageCallback implements MessageHandler {
	private final GuiEventHandler handler;

	public MessageCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void handle(String message, Control control, int type, boolean focus) {
	// The message type and focus flag are not passed on; only the text and control.
	handler.sendMessageEvent(control, message);
}
}
