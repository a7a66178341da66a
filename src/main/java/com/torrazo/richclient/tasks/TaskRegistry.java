package com.torrazo.richclient.tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the runtime ids of the tasks to the tasks.
 */
public class TaskRegistry {

	private final Map<Integer, Task> tasks = new HashMap<Integer, Task>();

	/**
	 * Registers the task under the id; for the task registered under it, clears the registration (a removed task).
	 */
	public void setTask(Task task, int taskId) {
		if (tasks.get(taskId) == task) {
			tasks.remove(taskId);
		} else {
			tasks.put(taskId, task);
		}
	}

	public Task getTask(int taskId) {
		return tasks.get(taskId);
	}

	/**
	 * @param taskName the name (task id) of a registered task
	 * @return the task the form of that name belongs to, null when none is registered
	 */
	public Task getTaskEnv(String taskName) {
		for (Task task : tasks.values()) {
			if (taskName.equals(task.getTaskName())) {
				return task;
			}
		}
		return null;
	}
}
