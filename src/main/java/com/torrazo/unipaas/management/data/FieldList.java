package com.torrazo.unipaas.management.data;

import java.util.ArrayList;

/**
 * a list of fields: the fields of a data view, or the field references (FieldName) of a record
 */
@SuppressWarnings({ "rawtypes", "unchecked", "serial" })
public class FieldList extends ArrayList {

	public Object getAt(int idx) {
		return get(idx);
	}

	public DataField getField(int idx) {
		// Throws ClassCastException for entries that are not DataField, such as FieldName
		// references.
		return (DataField) get(idx);
	}

	// A shallow copy: the new list holds the same field objects.
	public FieldList copy() {
		FieldList copy = new FieldList();
		copy.addAll(this);
		return copy;
	}
}
