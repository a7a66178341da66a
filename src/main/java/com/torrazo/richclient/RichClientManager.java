package com.torrazo.richclient;

/**
 * The rich client's manager as the controls reach it: the client manager.
 */
public final class RichClientManager {
	private RichClientManager() {
	}

	public static ClientManager getInstance() {
		// Same ClientManager as RichClient.getInstance() returns.
		return ClientManager.getInstance();
	}
}
