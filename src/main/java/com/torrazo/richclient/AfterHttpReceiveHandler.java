package com.torrazo.richclient;

/**
 * Ends the client's request state and keeps the HTTP status of the last answer.
 */
public class AfterHttpReceiveHandler {
	private final ClientManager clientManager;

	public AfterHttpReceiveHandler(ClientManager clientManager) {
		this.clientManager = clientManager;
	}

	public void onReceive(int status) {
		// Pairs with BeforeHttpSubmitHandler.onSubmit. The request flag is cleared, then the
		// status is kept.
		clientManager.setInRequest(false);
		clientManager.setLastStatus(status);
	}
}
