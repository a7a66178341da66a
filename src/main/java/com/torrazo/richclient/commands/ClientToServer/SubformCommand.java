package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: a subform of the task is (re)opened.
 */
public class SubformCommand extends ClientToServerCommand {

	public SubformCommand() {
		super("subform");
	}

	public void setSubformName(String value) {
		setAttribute("subform", value);
	}

	/**
	 * Whether the subform opens modal is sent as the "modal" attribute.
	 */
	public void setModal(boolean value) {
		setAttribute("modal", value);
	}
}
