package com.torrazo.unipaas.management.tasks;

/**
 * Finds the tasks of the running application for the GUI layer.
 */
public abstract class TaskManager {

	/**
	 * @param taskId the id the server gave the task
	 * @return the task or null
	 */
	public abstract ManagedTask getTaskById(String taskId);

	/**
	 * @param taskKey the task's key
	 * @param level 0 for the task itself, n for its n-th parent
	 * @return the task or null
	 */
	public abstract ManagedTask getTask(long taskKey, int level);

	/**
	 * The name is looked up as a task id; getTaskById decides what matches.
	 */
	public ManagedTask findTaskByName(String taskName) {
		return getTaskById(taskName);
	}

	/**
	 * Same as getTask, for the callers that walk up the task's parents.
	 */
	public ManagedTask findTask(long taskKey, int level) {
		// Plain delegation: level 0 is the task itself, n its n-th parent.
		return getTask(taskKey, level);
	}
}
