/*
 * Forwards keyboard input on a control to the GUI event handler as an input event, without any
 * checks.
 */
package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;

/**
 * Keyboard input in a control.
 */
public class KeyboardCallback {
	private final GuiEventHandler handler;

	public KeyboardCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public void onInput(Control control) {
	handler.sendInputEvent(control);
}
}
