package com.torrazo.richclient;

import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.management.gui.WindowEvent;

/**
 * A window is being closed: the close event goes to its task.
 */
public class CloseCallback {
	private final GuiEventHandler handler;

	public CloseCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public void onClose(Long task, WindowEvent event, DataBinding window) {
	// Only forwards the window event to the task.
	handler.dispatchWindowEvent(task, event, window);
}
}
