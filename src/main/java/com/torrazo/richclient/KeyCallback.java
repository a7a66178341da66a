package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.KeyHandler;
import com.torrazo.unipaas.management.gui.ControlBase;

/**
 * A key pressed on a control: its keyboard event is queued.
 */
public class KeyCallback implements KeyHandler {
	private final GuiEventHandler handler;

	public KeyCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public boolean handle(Control control, int key) {
	if (!(control instanceof ControlBase)) {
		return false;
	}
	RichClientManager.getInstance().getEventManager().addKeyboardEvent((ControlBase) control, key, 0);
	return true;
}
}
