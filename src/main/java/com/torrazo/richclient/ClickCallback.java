/*
 * Turns a control click into a click event through the event handler, passing on only the control
 * and its data.
 */
package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.ClickHandler;
import com.torrazo.unipaas.gui.ClickInfo;

/**
 * A click on a control.
 */
public class ClickCallback implements ClickHandler {
	private final GuiEventHandler handler;

	public ClickCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void handle(Control control, int data, boolean enter, ClickInfo clickInfo) {
	handler.sendClickEvent(control, data);
}
}
