package com.torrazo.richclient.local.data;

/**
 * The kinds of commands run on local data.
 */
public enum LocalDataCommandType {
	/**
	 * Adding a constant before these changes their ordinal values.
	 */
	SQL_EXECUTE,
	DATAVIEW_TO_DATASOURCE
}
