package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: asks for a component.
 */
public class ComponentCommand extends ClientToServerCommand {

	/**
	 * Has no attributes of its own; only those set through the inherited setters are written.
	 */
	public ComponentCommand() {
		super("component");
	}
}
