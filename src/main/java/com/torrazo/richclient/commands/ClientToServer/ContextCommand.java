package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: asks for the session context.
 */
public class ContextCommand extends ClientToServerCommand {

	/**
	 * Has no attributes of its own; only those set through the inherited setters are written.
	 */
	public ContextCommand() {
		super("context");
	}
}
