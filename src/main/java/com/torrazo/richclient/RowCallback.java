package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.RowHandler;

/**
 * A row of a table was selected: the table event is queued.
 */
public class RowCallback implements RowHandler {
	private final GuiEventHandler handler;

	public RowCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void handle(DataBinding db, Control control, int selectedLine) {
	// Sent as a table event with the selected line; the flag is false and no extra data goes
	// along.
	handler.sendTableEvent(control, selectedLine, false, null);
}
}
