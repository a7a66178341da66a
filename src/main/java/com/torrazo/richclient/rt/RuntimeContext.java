package com.torrazo.richclient.rt;

import com.torrazo.richclient.tasks.ClientTask;

/**
 * the runtime state of the client: the task whose handlers run now
 */
public class RuntimeContext {
	/**
	 * Null until a task is set.
	 */
	private ClientTask currentTask;

	public ClientTask getCurrentTask() {
		return currentTask;
	}

	public void setCurrentTask(ClientTask task) {
		currentTask = task;
	}
}
