package com.torrazo.richclient;

import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.management.gui.ComponentEvent;

/**
 * A component (a window's part) was activated: its event goes to the window's task.
 */
public class ActivationCallback {
	private final GuiEventHandler handler;

	public ActivationCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

/**
 * Only forwards: the handler dispatches the component's event to the task.
 */
public void onActivate(Long task, ComponentEvent event, DataBinding window, int compIdx) {
	handler.dispatchComponentEvent(task, event, window, compIdx);
}
}
