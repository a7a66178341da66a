package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: the task enters (or leaves) its task level.
 */
public class TaskLevelCommand extends ClientToServerCommand {

	public TaskLevelCommand() {
		super("tasklevel");
	}

	public void setTaskLevel(boolean value) {
		// This one flag is all that tells entering the level from leaving it.
		setAttribute("level", value);
	}
}
