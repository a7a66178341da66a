package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: the task's data view opens (or closes) its transaction on the local data.
 */
public class DataviewCommand extends ClientToServerCommand {

	public DataviewCommand() {
		super("dataview");
	}

	/**
	 * open is written as "1" or "0" in the "open" attribute.
	 */
	public void setOpen(boolean open) {
		setAttribute("open", open);
	}
}
