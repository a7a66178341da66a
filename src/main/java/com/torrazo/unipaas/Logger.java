package com.torrazo.unipaas;

/**
 * Writes a line of the runtime's log at one level.
 */
public interface Logger {
	/**
	 * Implementations decide for themselves whether to write. The default loggers drop messages
	 * while the client log is disabled.
	 */
	void log(String message);
}
