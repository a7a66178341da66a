package com.torrazo.unipaas;

import com.torrazo.unipaas.management.tasks.ManagedTask;

/**
 * Finds a task by its id and window.
 */
public interface TaskLookup {
	/**
	 * A task is picked out by the pair of task id and window id.
	 */
	ManagedTask find(long taskId, int windowId);
}
