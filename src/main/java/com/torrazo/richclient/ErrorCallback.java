package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.ErrorHandler;

/**
 * A control reported invalid input: it gets the focus back and its value is sent again.
 */
public class ErrorCallback implements ErrorHandler {
	private final GuiEventHandler handler;

	public ErrorCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void handle(Control control, int row, boolean blockCursor) {
	// Only the control and row reach the handler; blockCursor does not.
	handler.tryRefocusControl(control, row);
}
}
