package com.torrazo.richclient.data;

import com.torrazo.richclient.ClientManager;
import com.torrazo.util.Xml.XmlReader;

/**
 * the records of a data view: read from the rec elements of a dataview, written back in the changes sent to the server
 */
public class RecordsTable extends RecordsTableBase {
	private int insertedCount; // records inserted at the top by the last read
	private int initialCurrRecId = Integer.MIN_VALUE; // the record the last read marked as current

	public RecordsTable(boolean withIndex) {
		super(withIndex);
	}

	/**
	 * reads the rec elements that follow in the xml into the table
	 * 
	 * @param insertAt 'B' puts the records before the ones in the table, anything else after them
	 * @return 'N' when no record was read, 'C' when only the current record was read, 'T' when the table's rows changed
	 */
	public char fillData(DataView dataView, char insertAt) {
		XmlReader parser = ClientManager.getInstance().getXmlParser();
		char mode = 'N';
		// Both are reset on every read, so they describe only the last read.
		insertedCount = 0;
		initialCurrRecId = Integer.MIN_VALUE;
		while ("rec".equals(parser.getName())) {
			parser.getNextTag();
			DataRecord rec = new DataRecord(dataView);
			boolean isCurrent = rec.readFromXml();
			insertRecord(insertAt, rec);
			if (isCurrent) {
				// When several records are current, the last one read wins.
				initialCurrRecId = rec.getId();
				// 'C' holds only while every record read is current. One other record turns it to
				// 'T', and a later current record does not turn it back.
				if (mode == 'N')
					mode = 'C';
			} else
				mode = 'T';
		}
		return mode;
	}

	public void insertRecord(char insertAt, DataRecord rec) {
		// a record read again replaces the one of its id (records added from the form all have id 0, and stay)
		removeRecord(getRecById(rec.getId()));
		if (insertAt == 'B') {
			// 'B' records keep their read order: each one goes after the records this read already
			// put at the top.
			insertRecordAt(rec, insertedCount);
			insertedCount++;
		} else
			addRecord(rec);
	}

	public int getInitialCurrRecId() {
		return initialCurrRecId;
	}

	public int getInsertedCount() {
		return insertedCount;
	}

	public void setInsertedCount(int count) {
		insertedCount = count;
	}

	public RecordsTable cloneTable() {
		// The clone keeps an index only if this table has one. Each record goes through copy(),
		// and both counters are carried over.
		RecordsTable clone = new RecordsTable(byId != null);
		for (DataRecord rec : records)
			clone.addRecord(rec.copy());
		clone.insertedCount = insertedCount;
		clone.initialCurrRecId = initialCurrRecId;
		return clone;
	}

	/**
	 * writes the records of the table (deleted records) as rec elements; the current record is skipped
	 * unless it is being deleted
	 */
	public void buildXML(FieldsTable fieldsTable, StringBuilder builder, boolean inDelete, int currRecId) {
		// The record of currRecId is written only when inDelete is true.
		for (DataRecord rec : records)
			if (inDelete || rec.getId() != currRecId)
				rec.appendXmlDetailed(builder, false, false);
	}
}
