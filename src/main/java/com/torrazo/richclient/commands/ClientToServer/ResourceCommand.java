package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: a resource file the client needs.
 */
public class ResourceCommand extends ClientToServerCommand {

	public ResourceCommand() {
		super("resource");
	}

	/**
	 * The checksum goes as an int attribute beside the file name.
	 */
	public void setChecksum(int value) {
		setAttribute("checksum", value);
	}

	public void setFileName(String value) {
		setAttribute("file", value);
	}
}
