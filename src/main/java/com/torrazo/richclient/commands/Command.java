package com.torrazo.richclient.commands;

import com.torrazo.richclient.rt.ChangeListener;

/**
 * A command exchanged with the server: the server's commands run on the client, the client's are queued and sent
 * with the next request.
 */
public interface Command {

	void setIndex(int index);

	int getIndex();

	/**
	 * Applies an attribute of the command's xml element.
	 */
	void setAttribute(String name, String value);

	/**
	 * @return the id of the task the command is about
	 */
	String getTaskId();

	boolean hasOldId();

	/**
	 * @return whether nothing else may run until the command finished
	 */
	boolean isBlocking();

	/**
	 * Tells commands that came from the server, which run here, from the client's own, which are
	 * queued and sent.
	 */
	boolean isServerCommand();

	/**
	 * Runs the command; what it yields goes to the listener.
	 */
	void execute(ChangeListener listener);
}
