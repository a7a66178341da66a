package com.torrazo.richclient.remote;

import com.torrazo.http.HttpException;
import com.torrazo.http.HttpHandler;
import com.torrazo.util.Logger;

/**
 * The remote session's answer to a failed HTTP request: a request that got no answer at all is sent once more.
 */
public class HttpErrorHandler implements HttpHandler {
	private static final int MAX_ATTEMPTS = 2;

	private final RemoteServerSession session;

	public HttpErrorHandler(RemoteServerSession session) {
		this.session = session;
	}

	@Override
	public boolean shouldRetry(String url, HttpException error, int attempt) {
		// A status code of -1 marks a request that got no answer. Attempt 1 is retried and attempt
		// 2 is not, and a failure with any HTTP status is never retried.
		boolean retry = error.getStatusCode() == -1 && attempt < MAX_ATTEMPTS;
		if (retry) {
			Logger.getInstance().writeSupportToLog(String.format("Retrying request to %s (session %d): %s", url,
					session.getSessionCounter(), error.getMessage()));
		}
		return retry;
	}
}
