package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: a command that must run in its sequence.
 */
public class SequencedCommand extends ClientToServerCommand {

	public SequencedCommand() {
		super("sequence");
	}

	public void setUseTask(boolean value) {
		setAttribute("usetask", value);
	}

	public void setCmdSeq(int value) {
		// The sequence number is sent as the "seq" attribute.
		setAttribute("seq", value);
	}
}
