package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.tasks.TaskRange;
import com.torrazo.util.LocationType;

/**
 * A client-to-server command of a given type, made of the attributes its setters give; as such (without a more
 * specific type) it opens a transaction on a range of the task's records.
 */
public class ClientToServerCommand extends CommandBatch {

	private final String commandName;
	private TaskRange range;

	/**
	 * Without a name, the command type is "transaction".
	 */
	public ClientToServerCommand() {
		this("transaction");
	}

	protected ClientToServerCommand(String commandName) {
		this.commandName = commandName;
	}

	@Override
	protected String getCommandName() {
		return commandName;
	}

	/** the task the command is about */
	public void setTag(String tag) {
		setAttribute("tag", tag);
	}

	/**
	 * Same as setTag: both write the "tag" attribute.
	 */
	public void setTaskTag(String tag) {
		setTag(tag);
	}

	/** the component (ctl) index of the task */
	public void setCompIdx(int compIdx) {
		setAttribute("cmpidx", compIdx);
	}

	/** the path of the control or task the command is about */
	public void setCompIdFullPath(String path) {
		setAttribute("path", path);
	}

	public void setLocation(LocationType location) {
		// The location's getValue text is what gets written.
		setAttribute("location", location.getValue());
	}

	/** the range of records the transaction covers */
	public void setTransactionRange(TaskRange range) {
		this.range = range;
		// A null range clears only the field; any row, low and high attributes set earlier stay in
		// the xml.
		if (range != null) {
			// The row number is written as decimal text.
			setAttribute("row", Long.toString(range.getRowNumber()));
			setAttribute("low", range.getLowValue());
			setAttribute("high", range.getHighValue());
		}
	}

	public TaskRange getRange() {
		return range;
	}
}
