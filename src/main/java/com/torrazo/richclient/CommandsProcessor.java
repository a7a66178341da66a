package com.torrazo.richclient;

import com.torrazo.richclient.rt.ChangeListener;

/**
 * Carries out the client's queued commands: the remote session (the application server) or the local database.
 */
public interface CommandsProcessor {
	/** Sends the queued commands (and, by the scope, the tasks) and processes the answer. */
	void execute(RequestScope scope);

	/** Sends a request of the given type; the listener receives the value that the answer returns. */
	void executeRequest(RequestScope scope, RequestType type, ChangeListener listener);

	/** Reads a file or URL through this processor. */
	byte[] fetchBytes(String url, boolean isExpression);

	/**
	 * Declared for both implementations that ClientMode chooses between, RemoteServerSession and
	 * LocalDatabase.
	 */
	void setServerUrl(String url);

	/** Whether a program may be started from here as a parallel program. */
	boolean canRunParallel();
}
