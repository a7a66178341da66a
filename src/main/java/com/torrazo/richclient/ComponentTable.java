package com.torrazo.richclient;

import com.torrazo.richclient.tasks.TaskManager;

/**
 * The application's components: one is active while its main task is loaded.
 */
public class ComponentTable {
	public boolean isActive(int compIdx) {
		// Component 0 is always active; any other needs its task loaded.
		return compIdx == 0 || TaskManager.getInstance().getTaskByCtlIdx(compIdx) != null;
	}
}
