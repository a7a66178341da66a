package com.torrazo.richclient.data;

import com.torrazo.unipaas.management.data.FieldDefinition;

import java.util.ArrayList;

/**
 * a sort of records: the fields (FieldDefinition) compared one after the other
 */
public class SortKey {
	private final ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>();

	public void addField(FieldDefinition field) {
		fields.add(field);
	}

	public ArrayList<FieldDefinition> getFields() {
		// The live list is returned, so changing it changes the key.
		return fields;
	}
}
