package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: a message to another process.
 */
public class IpcCommand extends ClientToServerCommand {

	public IpcCommand() {
		super("ipc");
	}

	public void setIpcStringId(String value) {
		// The id is sent as a string, as the "ipcid" attribute.
		setAttribute("ipcid", value);
	}
}
