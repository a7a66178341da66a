package com.torrazo.richclient;

import com.torrazo.richclient.commands.Command;

/**
 * The context a command is sent from: the queue of a task's commands that the next request to the server carries.
 */
public interface Context2 {
	/**
	 * Only queues the command; sending is a separate step.
	 */
	void addCommand(Command command);
}
