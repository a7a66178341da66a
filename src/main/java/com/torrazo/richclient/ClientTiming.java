package com.torrazo.richclient;

/**
 * The client's clock for time stamps of events (milliseconds).
 */
public final class ClientTiming {
	private ClientTiming() {
	}

	public static long currentTime() {
		// Wall-clock time, so it can jump when the device clock is changed.
		return System.currentTimeMillis();
	}
}
