package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: resumes the handler the server suspended.
 */
public class ResumeCommand extends ClientToServerCommand {

	/**
	 * This class sets no attribute of its own; the name "resume" is its content.
	 */
	public ResumeCommand() {
		super("resume");
	}
}
