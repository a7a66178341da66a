/*
 * Sets the client id header on an HTTP connection and adds the context header only when a context
 * group is set, reading both from the client manager on every call.
 */
package com.torrazo.richclient;

import java.net.HttpURLConnection;

/**
 * Adds the client's identity to each HTTP request.
 */
public class HttpRequestHandler {
	private final ClientManager clientManager;

	public HttpRequestHandler(ClientManager clientManager) {
		this.clientManager = clientManager;
	}

	public void prepare(HttpURLConnection connection) {
		connection.setRequestProperty("MgxpaRIAClientID", clientManager.getClientId());
		// A context group id of -1 means none, so the context header is left out.
		if (clientManager.getContextGroupId() != -1) {
			connection.setRequestProperty("MgxpaRIAContext", clientManager.getContextGroupIdString());
		}
	}
}
