package com.torrazo.unipaas;

import com.torrazo.unipaas.management.tasks.TaskCommand;

/**
 * Runs a command on the task thread.
 */
public interface TaskHandler {
	void handle(TaskCommand cmd);
}
