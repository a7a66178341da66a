package com.torrazo.unipaas;

/**
 * The client's side of a runtime task, told when the task's display type changes.
 */
public interface UnipaasTask {
	/**
	 * taskKey names the task; displayType is a one-character code.
	 */
	void updateDisplayType(long taskKey, char displayType);
}
