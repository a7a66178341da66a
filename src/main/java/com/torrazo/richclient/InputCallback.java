/*
 * Receives the framework's input notification for a control and queues an input event for that
 * control through the GUI event handler; the edit details passed in are not used here.
 */
package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.InputHandler;
import com.torrazo.unipaas.gui.EditInfo;

/**
 * Typing in a control: its input event is queued.
 */
public class InputCallback implements InputHandler {
	private final GuiEventHandler handler;

	public InputCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public boolean handle(DataBinding db, Control control, EditInfo editInfo, int startRow, int endRow, int startPos,
		String range, String replaced, boolean callUpdate, String input, boolean atStart) {
	// With no control there is nothing to queue, so false reports the input as not handled.
	if (control == null) {
		return false;
	}
	handler.sendInputEvent(control);
	return true;
}
}
