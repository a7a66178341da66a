package com.torrazo.richclient;

import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.DataBinding;

/**
 * A control was selected (a button, a menu entry): its action is raised.
 */
public class SelectionCallback {
	private final GuiEventHandler handler;

	public SelectionCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public void onSelect(DataBinding dataBinding, Control control, int compIdx) {
	// The data binding and component index are passed straight through.
	handler.dispatchControlAction(dataBinding, control, compIdx);
}
}
