package com.torrazo.richclient.rt;

import com.torrazo.richclient.data.DataRecord;

/**
 * an entry of a task's links table
 */
public interface LinkEntry {
	/**
	 * The key the entry is stored under in the links table.
	 */
	int getId();

	/**
	 * evaluates the link for a record of the task
	 * 
	 * @return true when the link's record was found
	 */
	boolean evaluate(DataRecord masterRecord);
}
