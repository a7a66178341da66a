/*
 * Builds an "ap" command element from attributes. The string and id setters store the column
 * specs, destination data source id and type, and client file path as attributes. The two column
 * lists are kept only in fields, so they never reach the command's xml.
 */
package com.torrazo.richclient.commands.ClientToServer;

import java.util.ArrayList;

/**
 * Client command: appends the records of a task's data view, written to a client file, to a data source.
 */
public class ApCommand extends ClientToServerCommand {

	private ArrayList sourceColumns;
	private ArrayList destColumns;

	public ApCommand() {
		super("ap");
	}

	public void setSourceColumnsSpec(String spec) {
		setAttribute("srccols", spec);
	}

	public void setDestDataSourceId(int id) {
		setAttribute("destds", id);
	}

	public void setDestDataSourceType(String type) {
		setAttribute("desttype", type);
	}

	public void setDestColumnsSpec(String spec) {
		setAttribute("destcols", spec);
	}

	public void setClientFilePath(String path) {
		setAttribute("file", path);
	}

	public ArrayList getSourceColumns() {
		return sourceColumns;
	}

	public void setSourceColumns(ArrayList columns) {
		sourceColumns = columns;
	}

	public ArrayList getDestColumns() {
		return destColumns;
	}

	public void setDestColumns(ArrayList columns) {
		destColumns = columns;
	}
}
