package com.torrazo.richclient.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * the records of a data view in their order, found by index or by id
 */
public abstract class RecordsTableBase {
	protected ArrayList<DataRecord> records = new ArrayList<DataRecord>();
	// records by id, when the table keeps an index
	protected final HashMap<Integer, DataRecord> byId;

	protected RecordsTableBase(boolean withIndex) {
		// Without the index, lookups by id scan the list.
		byId = withIndex ? new HashMap<Integer, DataRecord>() : null;
	}

	public int getSize() {
		return records.size();
	}

	public DataRecord getRecByIdx(int idx) {
		return (idx >= 0 && idx < records.size()) ? records.get(idx) : null;
	}

	public DataRecord getRecById(int id) {
		if (byId != null)
			return byId.get(id);
		int idx = getRecIdx(id);
		return idx < 0 ? null : records.get(idx);
	}

	/**
	 * @return the index of the record of the given id, -1 when there is none
	 */
	public int getRecIdx(int id) {
		for (int i = 0; i < records.size(); i++)
			if (records.get(i).getId() == id)
				return i;
		return -1;
	}

	public void addRecord(DataRecord rec) {
		insertRecordAt(rec, records.size());
	}

	public void insertRecordAt(DataRecord rec, int idx) {
		// An out-of-range index is clamped: a negative one inserts at the front, and one past the
		// end appends.
		records.add(Math.min(Math.max(idx, 0), records.size()), rec);
		if (byId != null)
			byId.put(rec.getId(), rec);
	}

	public void removeRecord(DataRecord rec) {
		int idx = records.indexOf(rec);
		if (idx >= 0)
			removeRecordAt(idx);
	}

	public void removeRecordAt(int idx) {
		DataRecord rec = records.remove(idx);
		// The id is unmapped only when it points at this very record, so removing a duplicate
		// leaves the other record's entry.
		if (byId != null && byId.get(rec.getId()) == rec)
			byId.remove(rec.getId());
	}

	public void clear() {
		records.clear();
		if (byId != null)
			byId.clear();
	}
}
