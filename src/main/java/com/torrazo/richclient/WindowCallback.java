/*
 * Forwards each window event, with its task id and the window's data binding, unchanged to the
 * handler's dispatchWindowEvent; the callback keeps no state of its own.
 */
package com.torrazo.richclient;

import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.WindowHandler;
import com.torrazo.unipaas.management.gui.WindowEvent;

/**
 * Events of a window go to its task.
 */
public class WindowCallback implements WindowHandler {
	private final GuiEventHandler handler;

	public WindowCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public void onWindowEvent(Long task, WindowEvent event, DataBinding window) {
	handler.dispatchWindowEvent(task, event, window);
}
}
