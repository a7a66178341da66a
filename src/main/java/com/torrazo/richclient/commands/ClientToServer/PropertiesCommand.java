package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: properties of the task changed on the client.
 */
public class PropertiesCommand extends ClientToServerCommand {

	public PropertiesCommand() {
		super("properties");
	}

	public void setProperties(CommandProperties value) {
		// A null value passes null instead of calling serialize on it.
		setAttribute("props", value == null ? null : value.serialize());
	}
}
