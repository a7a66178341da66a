package com.torrazo.unipaas.management.tasks;

/**
 * An event raised on a task (for instance its end, see richclient.tasks.TaskResult).
 */
public class TaskEvent {

	private final ManagedTask task;
	private final int code;

	/**
	 * Task and code are fixed for the event's life.
	 */
	public TaskEvent(ManagedTask task, int code) {
		this.task = task;
		this.code = code;
	}

	public ManagedTask getSourceTask() {
		return task;
	}

	public int getCode() {
		return code;
	}
}
