package com.torrazo.richclient.communications;

import com.torrazo.http.HttpException;
import com.torrazo.http.HttpHandler;
import com.torrazo.util.Logger;

/**
 * The HTTP error handling while the session ends: a failed unload is not sent again.
 */
public class TerminationHttpHandler implements HttpHandler {
	@Override
	public boolean shouldRetry(String url, HttpException error, int attempt) {
		Logger.getInstance().writeSupportToLog("Session end: request failed, not retried: " + error.getMessage());
		// Always false, whatever the attempt number; the failure is only logged.
		return false;
	}
}
