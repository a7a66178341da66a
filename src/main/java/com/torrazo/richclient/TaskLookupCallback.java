package com.torrazo.richclient;

import com.torrazo.unipaas.TaskLookup;
import com.torrazo.unipaas.management.tasks.ManagedTask;

/**
 * Finds a task by its id and window.
 */
public class TaskLookupCallback implements TaskLookup {
	private final GuiEventHandler handler;

	public TaskLookupCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public ManagedTask find(long taskId, int windowId) {
	// The handler does the lookup; its result is returned as it is.
	return handler.findTask(taskId, windowId);
}
}
