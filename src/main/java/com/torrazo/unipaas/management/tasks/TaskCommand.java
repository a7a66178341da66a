package com.torrazo.unipaas.management.tasks;

/**
 * A command that the GUI layer passes to the task thread: an action code on a task, with an optional value.
 */
public class TaskCommand {

	private final ManagedTask task;
	private final int action;
	private final String value;

	/**
	 * All three values are kept as given and never change afterwards.
	 */
	public TaskCommand(ManagedTask task, int action, String value) {
		this.task = task;
		this.action = action;
		this.value = value;
	}

	public ManagedTask getTask() {
		return task;
	}

	public int getAction() {
		return action;
	}

	public String getValue() {
		return value;
	}
}
