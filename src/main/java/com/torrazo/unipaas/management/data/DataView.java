package com.torrazo.unipaas.management.data;

/**
 * the data view of a task as its form and controls read it: the records, the current row and the data values
 */
public interface DataView {
	BaseRecord getCurrRec();

	BaseRecord getRecord();

	/**
	 * getIndexById turns a record id into the index this method takes.
	 */
	BaseRecord getRecordByIndex(int idx);

	int getIndexById(int id);

	int getCurrRecIdx();

	int getRecordCount();

	/**
	 * @return the index of the record shown in the first row
	 */
	int getTopIndex();

	void setCurrentRow(int recIdx, boolean doSuffix, boolean ignoreCurrRec, boolean doFetch, int displayLine);

	boolean isEmpty();

	boolean isSuspended();

	FieldsTableBase getFieldsTable();

	FieldDefinition getField(int idx);

	/**
	 * @return the data values (dc_vals) of the given id
	 */
	DataValues getDataValues(int id);

	/**
	 * @return the values a selection control lists when it has none of its own
	 */
	DataValues getDefaultValues();

	/**
	 * Same as getDefaultValues, but typed as a blob vector in DataSet.
	 */
	DataValues getDefaultVectorValues();
}
