package com.torrazo.http;

/**
 * Decides what the HTTP layer does when a request fails: retry it or give up.
 */
public interface HttpHandler {
	/**
	 * @param url the requested URL
	 * @param error the failure
	 * @param attempt the number of attempts made so far (1 for the first)
	 * @return true to send the request again
	 */
	boolean shouldRetry(String url, HttpException error, int attempt);
}
