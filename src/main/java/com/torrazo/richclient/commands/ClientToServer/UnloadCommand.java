package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: ends the session on the server.
 */
public class UnloadCommand extends ClientToServerCommand {

	/**
	 * The name "unload" is all this class sets; it takes no arguments.
	 */
	public UnloadCommand() {
		super("unload");
	}
}
