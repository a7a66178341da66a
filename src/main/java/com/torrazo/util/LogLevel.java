package com.torrazo.util;

/**
 * Internal log levels, from the least to the most detailed; BASIC logs only errors and the basic request flow.
 */
public enum LogLevel {
	NONE,
	SERVER,
	SERVER_MESSAGES,
	SUPPORT,
	GUI,
	DEVELOPMENT,
	/**
	 * BASIC is last but is not the most detailed. Logger.shouldLog handles it apart from the
	 * ordinal order.
	 */
	BASIC
}
