package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.tasks.sort.SortCollection;

/**
 * Client command: the user sorted the task's records.
 */
public class SortCommand extends ClientToServerCommand {

	public SortCommand() {
		super("sort");
	}

	public void setSortCollection(SortCollection value) {
		// A null collection sends null instead of calling serialize on it.
		setAttribute("sort", value == null ? null : value.serialize());
	}
}
