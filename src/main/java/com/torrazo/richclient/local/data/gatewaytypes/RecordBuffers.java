/*
 * Holds one DataValue per column of a record; every slot is filled when built, so lookups never
 * return null, and each index-based method passes through to that slot's DataValue.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

/**
 * The values of a cursor's current record, one per column.
 */
public class RecordBuffers {
	private DataValue[] values;

	/**
	 * A size of zero gives an empty record; a negative size throws.
	 */
	public RecordBuffers(int size) {
		values = new DataValue[size];
		for (int i = 0; i < size; i++)
			values[i] = new DataValue();
	}

	public int size() {
		return values.length;
	}

	public DataValue getFieldValue(int index) {
		return values[index];
	}

	public Object getValue(int index) {
		return values[index].getValue();
	}

	public void setValue(int index, Object value) {
		values[index].setValue(value);
	}

	public boolean isNull(int index) {
		return values[index].isNull();
	}

	public void setNull(int index, boolean isNull) {
		values[index].setNull(isNull);
	}
}
