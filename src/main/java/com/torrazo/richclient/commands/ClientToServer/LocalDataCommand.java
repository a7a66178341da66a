package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.local.data.LocalDataCommandType;

/**
 * A command on the local (offline) data of a task; the local data manager runs it.
 */
public class LocalDataCommand extends ClientToServerCommand {

	private LocalDataCommandType commandType;

	public LocalDataCommand() {
		super("localdata");
	}

	public LocalDataCommandType getCommandType() {
		return commandType;
	}

	public void setCommandType(LocalDataCommandType commandType) {
		this.commandType = commandType;
		// The enum's name goes out as "cmd". A null type throws NullPointerException here, after
		// the field is already set.
		setAttribute("cmd", commandType.name());
	}
}
