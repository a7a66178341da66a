package com.torrazo.richclient;

/**
 * The rich client as the framework side sees it: its client manager.
 */
public final class RichClient {
	private RichClient() {
	}

	public static ClientManager getInstance() {
		// Same instance as RichClientManager.getInstance(): the ClientManager singleton.
		return ClientManager.getInstance();
	}
}
