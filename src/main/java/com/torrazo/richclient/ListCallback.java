/*
 * Passes a list control's changed selection, with its items as given, straight to the GUI event
 * handler as a list event.
 */
package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.ListHandler;
import java.util.ArrayList;

/**
 * The selection of a list changed.
 */
public class ListCallback implements ListHandler {
	private final GuiEventHandler handler;

	public ListCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void handle(Control control, ArrayList items) {
	handler.sendListEvent(control, items);
}
}
