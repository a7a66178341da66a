package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: the focus moved to a control or a task.
 */
public class FocusCommand extends ClientToServerCommand {

	public FocusCommand() {
		super("focus");
	}

	/**
	 * isctrl is "1" for a control and "0" for a task.
	 */
	public void setIsControl(boolean value) {
		setAttribute("isctrl", value);
	}
}
