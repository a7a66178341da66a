package com.torrazo.richclient.communications;

/**
 * Follows the traffic with the server: requests out, answers received, and when the last answer came.
 */
public class CommunicationsMonitor {
	private int pendingRequests;
	private long requestCount;
	private long lastResponseTime;

	/** A request (or a retry after an error) goes out. */
	public synchronized void onRequestStart() {
		pendingRequests++;
		// The total only grows, counting retries as well.
		requestCount++;
	}

	public synchronized void onResponseReceived() {
		// An answer with no counted request never drives the count below zero.
		if (pendingRequests > 0) {
			pendingRequests--;
		}
		// The time is still taken in that case, in milliseconds since the epoch.
		lastResponseTime = System.currentTimeMillis();
	}

	public synchronized boolean isWaiting() {
		return pendingRequests > 0;
	}

	public synchronized long getRequestCount() {
		return requestCount;
	}

	public synchronized long getLastResponseTime() {
		return lastResponseTime;
	}
}
