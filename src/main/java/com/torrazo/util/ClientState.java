package com.torrazo.util;

/** the stages of the client's life */
public enum ClientState {
	/**
	 * The constant names are their name() text; renaming one changes valueOf results.
	 */
	INITIALIZING,
	EXECUTING,
	HANDELING_LOGS,
	TERMINATING
}
