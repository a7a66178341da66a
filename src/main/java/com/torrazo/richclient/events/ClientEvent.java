package com.torrazo.richclient.events;

import com.torrazo.richclient.gui.ControlItem;

/**
 * An event that happened on the client, on a control or on a task.
 */
public abstract class ClientEvent extends Event {

	/**
	 * Only subclasses create events, and each one tells which control it belongs to.
	 */
	protected ClientEvent() {
	}

	/**
	 * @return the control the event happened on, null for a task event
	 */
	public abstract ControlItem getControl();
}
