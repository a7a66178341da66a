package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: asks for the information of a component.
 */
public class ComponentInfoCommand extends ClientToServerCommand {

	/**
	 * Has no attributes of its own; only those set through the inherited setters are written.
	 */
	public ComponentInfoCommand() {
		super("compinfo");
	}
}
