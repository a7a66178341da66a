package com.torrazo.richclient.tasks;

/**
 * Tells whether tasks run against the server (remote) or on the client's local data.
 */
public interface TaskService {
	/**
	 * True when tasks run against the server, false for the client's local data.
	 */
	boolean isRemote();
}
