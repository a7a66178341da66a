/*
 * Builds a search command whose setters store attributes for the server; the char values for
 * search type and sort direction become one-character strings.
 */
package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: a search on the task's records.
 */
public class SearchCommand extends ClientToServerCommand {

	public SearchCommand() {
		super("search");
	}

	public void setSearchType(char value) {
		setAttribute("searchtype", String.valueOf(value));
	}

	public void setNextPrevFromDirection(boolean value) {
		setAttribute("fromdir", value);
	}

	public void setSortDirection(char value) {
		setAttribute("sortdir", String.valueOf(value));
	}
}
