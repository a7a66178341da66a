package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: a record of the task was modified (or the modification was undone).
 */
public class ModifyCommand extends ClientToServerCommand {

	public ModifyCommand() {
		super("modify");
	}

	public void setModifyState(boolean value) {
		// The flag is sent as the "modify" attribute of the command.
		setAttribute("modify", value);
	}
}
