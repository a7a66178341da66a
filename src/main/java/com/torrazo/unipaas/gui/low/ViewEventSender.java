package com.torrazo.unipaas.gui.low;

/**
 * The event dispatcher under the name its callers use: the same dispatcher, reached through getInstance().
 */
public class ViewEventSender extends EventDispatcher {
	/**
	 * Private, so no code outside this class can create a ViewEventSender.
	 */
	private ViewEventSender() {
	}
}
