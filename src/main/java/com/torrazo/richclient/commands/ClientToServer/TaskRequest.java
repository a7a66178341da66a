package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.local.data.commands.ExecuteCallback;

/**
 * A request that runs on the records of a task's local data, each record going to the callback.
 */
public class TaskRequest extends LocalDataCommand {

	private final ExecuteCallback callback;

	/**
	 * No command type is set here, so getCommandType returns null until setCommandType is called.
	 */
	public TaskRequest(String taskTag, ExecuteCallback callback) {
		setTag(taskTag);
		this.callback = callback;
	}

	public ExecuteCallback getCallback() {
		return callback;
	}
}
