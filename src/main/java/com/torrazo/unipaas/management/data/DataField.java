package com.torrazo.unipaas.management.data;

import com.torrazo.util.DataType;

/**
 * a field of a data view as the data view commands read it: its definition and its data type
 */
public class DataField extends FieldDefinition {

	public DataField(int index) {
		super(index);
	}

	/**
	 * Returns the same as getType().
	 */
	public DataType getDataType() {
		return getType();
	}
}
