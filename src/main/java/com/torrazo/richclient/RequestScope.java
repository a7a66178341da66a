package com.torrazo.richclient;

/**
 * What a request to the server carries along.
 */
public enum RequestScope {
	/**
	 * The constants run from carrying least to carrying most.
	 */
	NO_TASKS_OR_COMMANDS,
	ONLY_COMMANDS,
	TASKS_AND_COMMANDS
}
