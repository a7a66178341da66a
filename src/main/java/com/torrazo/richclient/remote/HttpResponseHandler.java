package com.torrazo.richclient.remote;

import com.torrazo.util.ConnectionStatus;

/**
 * Tells the remote session that the web server answered, so that a lost connection counts as back.
 */
public class HttpResponseHandler {
	private final RemoteServerSession session;

	public HttpResponseHandler(RemoteServerSession session) {
		this.session = session;
	}

	public void onResponse(String url, int status) {
		// Only an answer below 400 restores the connection, and only from the
		// INACCESSIBLE_WEB_SERVER state. Every other status is left as it is.
		if (status < 400 && session.getConnectionStatus() == ConnectionStatus.INACCESSIBLE_WEB_SERVER) {
			session.setConnectionStatus(ConnectionStatus.SUCCESS);
		}
	}
}
