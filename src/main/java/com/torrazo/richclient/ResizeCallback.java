package com.torrazo.richclient;

import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.management.gui.FormEvent;

/**
 * A form was resized: the form event goes to its task.
 */
public class ResizeCallback {
	private final GuiEventHandler handler;

	public ResizeCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

public void onResize(Long task, FormEvent event, DataBinding window) {
	// Dispatched like a form's opening in FormCallback, with the same final true.
	handler.dispatchFormEvent(task, event, window, true);
}
}
