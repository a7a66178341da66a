package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: asks for the global parameters.
 */
public class GlobalParamsCommand extends ClientToServerCommand {

	/**
	 * Has no attributes of its own; only those set through the inherited setters are written.
	 */
	public GlobalParamsCommand() {
		super("globalparams");
	}
}
