package com.torrazo.richclient.remote;

import com.torrazo.richclient.commands.ClientToServer.ClientToServerRequest;
import com.torrazo.richclient.util.OperationOutcome;

/**
 * A command of the client that is carried out together with the server.
 */
public abstract class RemoteCommand {
	protected final ClientToServerRequest request;

	protected RemoteCommand(ClientToServerRequest request) {
		this.request = request;
	}

	/**
	 * Runs the command with the server; the outcome tells the caller how it ended.
	 */
	public abstract OperationOutcome execute();
}
