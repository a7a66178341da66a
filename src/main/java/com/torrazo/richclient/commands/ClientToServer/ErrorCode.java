package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: reports an error of the given type on an element to the server.
 */
public class ErrorCode extends ClientToServerCommand {

	public ErrorCode(int errorType) {
		super("error");
		// Every error command carries errtype from construction on.
		setAttribute("errtype", errorType);
	}

	public void setElement(String element) {
		setAttribute("element", element);
	}
}
