package com.torrazo.richclient;

/**
 * Keeps the Last-Modified time of a cached answer in the client manager.
 */
public class SetTimeStampHandler {
	private final ClientManager clientManager;

	public SetTimeStampHandler(ClientManager clientManager) {
		this.clientManager = clientManager;
	}

	public void setTimeStamp(long timeStamp) {
		// GetTimeStampHandler reads it back from the same client manager.
		clientManager.setTimeStamp(timeStamp);
	}
}
