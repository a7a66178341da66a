/*
 * Describes a cursor over one table: its own copy of the table's column list, the ordering key
 * from getPrimaryKey, one updated flag per column, and current, start and end keys.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

import com.torrazo.richclient.local.data.gatewaytypes.GatewayKey;

import java.util.ArrayList;

/**
 * The definition of a cursor over a table: its columns, the key it is ordered by,
 * the columns written by the next insert or update, and its positions.
 */
public class CursorData implements Cloneable {
	public TableDefinition tableDefinition;
	public KeyDefinition keyDefinition;
	private ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>();
	/**
	 * Starts with one FALSE per column, matched to fields index for index.
	 */
	private ArrayList<Boolean> updatedFields = new ArrayList<Boolean>();
	private GatewayKey currentKey;
	private GatewayKey startPosition;
	private GatewayKey endPosition;

	public CursorData(TableDefinition table) {
		tableDefinition = table;
		// Null when the table has no keys, since getPrimaryKey then returns null.
		keyDefinition = table.getPrimaryKey();
		// A copy of the list, so adding or removing columns here leaves the table's list alone;
		// the FieldDefinition objects are shared.
		fields.addAll(table.fields);
		for (int i = 0; i < fields.size(); i++)
			updatedFields.add(Boolean.FALSE);
	}

	public ArrayList<FieldDefinition> getFields() {
		return fields;
	}

	public ArrayList<Boolean> getUpdatedFields() {
		return updatedFields;
	}

	public GatewayKey getCurrentKey() {
		return currentKey;
	}

	public void setCurrentKey(GatewayKey currentKey) {
		this.currentKey = currentKey;
	}

	public GatewayKey getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(GatewayKey startPosition) {
		this.startPosition = startPosition;
	}

	public GatewayKey getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(GatewayKey endPosition) {
		this.endPosition = endPosition;
	}

	@Override
	public CursorData clone() {
		try {
			// super.clone copies references, so the table, key and position keys stay shared with
			// the original; only the two lists are renewed below.
			CursorData copy = (CursorData) super.clone();
			copy.fields = new ArrayList<FieldDefinition>(fields);
			copy.updatedFields = new ArrayList<Boolean>(updatedFields);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
