package com.torrazo.richclient;

import com.torrazo.unipaas.TaskHandler;
import com.torrazo.unipaas.management.tasks.TaskCommand;

/**
 * A command for a task (an action with its value) becomes the task's event.
 */
public class TaskCallback implements TaskHandler {
	private final GuiEventHandler handler;

	public TaskCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void handle(TaskCommand cmd) {
	// The command's task and action become the event; nothing else of the command is kept.
	RichClientManager.getInstance().getEventManager().addTaskEvent(cmd.getTask(), cmd.getAction());
}
}
