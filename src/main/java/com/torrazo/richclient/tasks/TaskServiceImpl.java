package com.torrazo.richclient.tasks;

/**
 * The application's task service: the application is remote unless its main program runs offline.
 */
public class TaskServiceImpl implements TaskService {

	@Override
	public boolean isRemote() {
		ClientTask root = TaskManager.getInstance().getRootTask();
		// Before a main program is registered, the application counts as remote.
		return root == null || root.isRemote();
	}
}
