package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.MenuHandler;

/**
 * A menu entry was chosen: a click on its control.
 */
public class MenuCallback implements MenuHandler {
	private final GuiEventHandler handler;

	public MenuCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void handle(Control control) {
	handler.sendClickEvent(control, 0);
}
}
