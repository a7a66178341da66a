package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: fetches records of the task's data view from the given record on.
 */
public class FetchCommand extends ClientToServerCommand {

	public FetchCommand() {
		super("fetch");
	}

	public void setRefresh(boolean refresh) {
		setAttribute("refresh", refresh);
	}

	/**
	 * The record to fetch from, written as decimal text in "recid".
	 */
	public void setRecordId(int recId) {
		setAttribute("recid", recId);
	}
}
