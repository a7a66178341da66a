package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.local.data.LocalDataCommandType;

/**
 * A request on the local data of a task, such as copying the records of a data view to a data source: the task
 * (and the level of the task whose data view is copied), the columns and the destination.
 */
public class ClientToServerRequest extends LocalDataCommand {

	public ClientToServerRequest(LocalDataCommandType commandType) {
		setCommandType(commandType);
	}

	public void setTableIdx(int tableIdx) {
		setAttribute("tblidx", tableIdx);
	}

	public void setState(String state) {
		setAttribute("state", state);
	}

	public void setServerRec(String rec) {
		setAttribute("serverrec", rec);
	}

	public void setScreenRec(String rec) {
		setAttribute("screenrec", rec);
	}

	/** the task that runs the request */
	public String getSourceTaskId() {
		// The same value as getTaskId.
		return getTaskId();
	}

	/** level of the task whose data view the request reads, counted from the request's task */
	public int getTaskIndex() {
		String value = getAttribute("taskindex");
		// A missing attribute gives 0. Text that is not a number throws NumberFormatException.
		return value != null ? Integer.parseInt(value) : 0;
	}

	public String getSourceColumnsSpec() {
		return getAttribute("srccols");
	}

	public int getDestDataSourceId() {
		String value = getAttribute("destds");
		// A missing attribute gives 0. Text that is not a number throws NumberFormatException.
		return value != null ? Integer.parseInt(value) : 0;
	}

	public String getDestDataSourceType() {
		return getAttribute("desttype");
	}

	public String getDestColumnsSpec() {
		return getAttribute("destcols");
	}

	/** the variables the request uses, comma separated */
	public String getVariableNames() {
		String value = getAttribute("vars");
		// A missing attribute gives an empty string, never null.
		return value != null ? value : "";
	}
}
