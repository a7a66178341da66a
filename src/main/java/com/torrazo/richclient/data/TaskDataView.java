package com.torrazo.richclient.data;

/**
 * the data view of a client task, as the local data manager reads it
 */
public interface TaskDataView {
	/**
	 * @return the current record, fetched by its id when it is not in hand
	 */
	DataRecord getCurrRecChecked();
}
