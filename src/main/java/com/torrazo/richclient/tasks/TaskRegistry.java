package com.torrazo.richclient.tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the tasks the client manager removed, by their runtime ids, so that they can be found (and their forms
 * reopened by name) after they left the running levels.
 */
public class TaskRegistry {

	/**
	 * A second setTask with the same id replaces the first.
	 */
	private final Map<Integer, Task> tasks = new HashMap<Integer, Task>();

	/**
	 * Records the task under the id.
	 */
	public void setTask(Task task, int taskId) {
		tasks.put(taskId, task);
	}

	/**
	 * @return the running task of that id, else the task recorded under it
	 */
	public Task getTask(int taskId) {
		// A running task of that id wins over a recorded one.
		Task task = TaskManager.getInstance().getTask(taskId);
		return task != null ? task : tasks.get(taskId);
	}

	/**
	 * @param taskName the name (task id) of a recorded task
	 * @return the recorded task of that name, whose form the GUI reopens; null when none is recorded
	 */
	public Task getTaskEnv(String taskName) {
		// If recorded tasks share a name, which one is returned depends on HashMap order. A null
		// taskName throws NullPointerException.
		for (Task task : tasks.values()) {
			if (taskName.equals(task.getTaskName())) {
				return task;
			}
		}
		return null;
	}
}
