package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * The client's handler of the events that the views and the runtime raise. Creating it installs its
 * handlers in UniPaasBridge and makes it the handler that external events reach.
 */
public abstract class GuiEventHandlerBase {

	private static GuiEventHandlerBase current;

	protected GuiEventHandlerBase() {
		// This runs before the subclass's field initializers and constructor body, so initHandlers
		// must not rely on the subclass's fields.
		initHandlers();
		// This is set only after initHandlers returns; if initHandlers throws, the previous
		// handler stays current. Each new handler replaces the one before.
		current = this;
	}

	/** @return the handler created last, null before the client created one */
	static GuiEventHandlerBase getCurrent() {
		return current;
	}

	/** sets the UniPaasBridge handlers */
	protected abstract void initHandlers();

	/**
	 * queues the external event (a message from outside the application) for the running task
	 * 
	 * @param control the control the event is raised for, null for the task
	 * @param msg the event's text
	 */
	public abstract void sendMessageEvent(Control control, String msg);
}
