package com.torrazo.unipaas;

/**
 * What the views report to the runtime (click properties, focus requests): ClientManager.
 */
public final class GuiEvents extends ClientManager {
	/**
	 * No instance can be created outside this class.
	 */
	private GuiEvents() {
	}
}
