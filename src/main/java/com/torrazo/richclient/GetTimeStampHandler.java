package com.torrazo.richclient;

/**
 * Gives the HTTP layer the time stamp of the last cached answer (sent as If-Modified-Since).
 */
public class GetTimeStampHandler {
	private final ClientManager clientManager;

	public GetTimeStampHandler(ClientManager clientManager) {
		this.clientManager = clientManager;
	}

	public long getTimeStamp() {
		// Reads the client manager's value each call, so a later setTimeStamp shows at once.
		return clientManager.getTimeStamp();
	}
}
