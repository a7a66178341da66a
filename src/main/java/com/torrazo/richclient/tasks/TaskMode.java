package com.torrazo.richclient.tasks;

/**
 * Flow mode of a task: operations marked for fast or step flow run only in that mode.
 */
public enum TaskMode {
	/**
	 * NONE marks an operation for neither fast nor step flow.
	 */
	NONE, FAST, STEP
}
