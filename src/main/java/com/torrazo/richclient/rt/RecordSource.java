package com.torrazo.richclient.rt;

import com.torrazo.richclient.data.FieldsTable;
import com.torrazo.richclient.data.SortKey;

/**
 * a source of records other than a data view: it gives the records their fields and the sort they are compared by
 */
public interface RecordSource {
	FieldsTable getFieldsTable();

	SortKey getSort(int sortIndex);

	int getSortIndex();
}
