package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: asks for the id of a component, given its path.
 */
public class CompIdCommand extends ClientToServerCommand {

	/**
	 * The path goes into the "path" attribute; a null path leaves it out.
	 */
	public CompIdCommand(String compIdFullPath) {
		super("compid");
		setCompIdFullPath(compIdFullPath);
	}
}
