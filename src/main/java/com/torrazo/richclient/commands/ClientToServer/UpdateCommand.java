/*
 * Builds an update command whose setters store the mode, scroll, location and title as attributes
 * for the server.
 */
package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.util.ScrollParams;

/**
 * Client command: the task's view is to be updated.
 */
public class UpdateCommand extends ClientToServerCommand {

	public UpdateCommand() {
		super("update");
	}

	public void setUpdMode(String value) {
		setAttribute("mode", value);
	}

	public void setScrollParams(ScrollParams value) {
		// A null scroll setting stores a null attribute; otherwise the text that String.valueOf
		// gives is sent.
		setAttribute("scroll", value == null ? null : String.valueOf(value));
	}

	public void setUpdLocation(int value) {
		setAttribute("loc", value);
	}

	public void setTitle(String value) {
		setAttribute("title", value);
	}
}
