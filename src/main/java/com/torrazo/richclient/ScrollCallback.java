package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.ScrollHandler;

/**
 * A table was scrolled: the table event is queued.
 */
public class ScrollCallback implements ScrollHandler {
	private final GuiEventHandler handler;

	public ScrollCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public void onScroll(Control control, int compIdx) {
	// Same table event as a row selection, with the component index as the line.
	handler.sendTableEvent(control, compIdx, false, null);
}
}
