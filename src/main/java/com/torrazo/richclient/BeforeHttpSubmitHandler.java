package com.torrazo.richclient;

/**
 * Marks the client as being inside a request while an HTTP request is out.
 */
public class BeforeHttpSubmitHandler {
	private final ClientManager clientManager;

	public BeforeHttpSubmitHandler(ClientManager clientManager) {
		this.clientManager = clientManager;
	}

	public void onSubmit(String url) {
		// The URL plays no part; every submit sets the flag.
		clientManager.setInRequest(true);
	}
}
