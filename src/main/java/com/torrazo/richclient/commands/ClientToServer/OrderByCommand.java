/*
 * Builds an orderby command for the server; each setter stores its value as one attribute of the
 * command: compid, orderby or all.
 */
package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: the order of the task's records.
 */
public class OrderByCommand extends ClientToServerCommand {

	public OrderByCommand() {
		super("orderby");
	}

	public void setCompId(String value) {
		setAttribute("compid", value);
	}

	public void setOrderBy(String value) {
		setAttribute("orderby", value);
	}

	public void setAll(boolean value) {
		setAttribute("all", value);
	}
}
