package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: validation of the task's record by the server.
 */
public class ValidateCommand extends ClientToServerCommand {

	public ValidateCommand() {
		super("validate");
	}

	public void setValidate(boolean value) {
		setAttribute("validate", value);
	}

	/**
	 * A second flag, "userevent", is sent apart from "validate".
	 */
	public void setUserEvent(boolean value) {
		setAttribute("userevent", value);
	}
}
