package com.torrazo.unipaas.management.data;

/**
 * a record that holds a value and flags for each field of its data view
 */
public interface IRecord extends BaseRecord {
	String getFieldValue(int fieldIdx);

	void setFieldValueParsed(int fieldIdx, boolean updateFlags, String value);

	boolean isFieldMarked(int fieldIdx);

	boolean isFieldAssigned(int fieldIdx);

	/**
	 * Links one field of the record to a data values entry, the same pair FieldName holds.
	 */
	void addReference(int fieldId, int entryId);

	void clearLoaded();
}
