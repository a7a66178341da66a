/*
 * Holds a table's columns, keys, key segments and settings; the three lists are public and filled
 * directly by callers. getPrimaryKey picks the ordering key that CursorData takes, and copy gives
 * a definition whose lists, keys and data source key can change without touching this one.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

import java.util.ArrayList;

/**
 * A table of the local database: its columns, keys and attributes.
 */
public class TableDefinition {
	public ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>();
	public ArrayList<KeyDefinition> keys = new ArrayList<KeyDefinition>();
	public ArrayList<KeySegment> keySegments = new ArrayList<KeySegment>();

	/**
	 * Starts as a zero-valued DataSourceKey with no setter here; it is changed through the setters
	 * of the returned object.
	 */
	private DataSourceKey dataSourceKey = new DataSourceKey();
	private String name;
	private int flags;
	/**
	 * Never null: it starts empty and setDbaseName turns null into an empty string.
	 */
	private String dbaseName = "";
	private int positionIsn;
	private int arraySize;
	private char rowIdentifier;
	private char checkExist;
	private char delUpdMode;
	private String dbhDataUrl;

	public DataSourceKey getDataSourceKey() {
		return dataSourceKey;
	}

	/**
	 * The table's name in the database
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setMask(int mask) {
		flags |= mask;
	}

	public boolean isFlagSet(int mask) {
		return (flags & mask) != 0;
	}

	public String getDatabaseName() {
		return dbaseName;
	}

	public void setDbaseName(String dbaseName) {
		this.dbaseName = dbaseName == null ? "" : dbaseName;
	}

	public int getPositionIsn() {
		return positionIsn;
	}

	public void setPositionIsn(int positionIsn) {
		this.positionIsn = positionIsn;
	}

	public int getArraySize() {
		return arraySize;
	}

	public void setArraySize(int arraySize) {
		this.arraySize = arraySize;
	}

	public char getRowIdentifier() {
		return rowIdentifier;
	}

	public void setRowIdentifier(char rowIdentifier) {
		this.rowIdentifier = rowIdentifier;
	}

	public char getCheckExist() {
		return checkExist;
	}

	public void setCheckExist(char checkExist) {
		this.checkExist = checkExist;
	}

	public char getDelUpdMode() {
		return delUpdMode;
	}

	public void setDelUpdMode(char delUpdMode) {
		this.delUpdMode = delUpdMode;
	}

	public String getDbhDataUrl() {
		return dbhDataUrl;
	}

	public void setDbhDataUrl(String dbhDataUrl) {
		this.dbhDataUrl = dbhDataUrl;
	}

	/**
	 * The key that orders the table: the primary key, else the first unique key, else the first key
	 */
	public KeyDefinition getPrimaryKey() {
		// Returns at the first key with the primary bit, even if a unique key came earlier.
		// Otherwise it keeps the first key and replaces it only by the first unique one, since a
		// unique found stops the swap. Example: [plain A, unique B, unique C] gives B; [plain A,
		// plain B] gives A; no keys gives null.
		KeyDefinition found = null;
		for (KeyDefinition key : keys) {
			if (key.hasMask(KeyFlags.KEY_PRIMARY_MASK))
				return key;
			if (found == null || (!found.isUnique() && key.isUnique()))
				found = key;
		}
		return found;
	}

	public int indexOf(FieldDefinition field) {
		// Returns -1 when the column is not in the list.
		return fields.indexOf(field);
	}

	/**
	 * A copy with its own lists and keys; the columns are shared
	 */
	public TableDefinition copy() {
		TableDefinition table = new TableDefinition();
		table.fields.addAll(fields);
		for (KeyDefinition key : keys)
			table.keys.add(key.copy());
		table.keySegments.addAll(keySegments);
		// A fresh key, so changing the copy's isn or ctlIdx leaves the original's unchanged.
		table.dataSourceKey = new DataSourceKey(dataSourceKey.getCtlIdx(), dataSourceKey.getIsn());
		table.name = name;
		table.flags = flags;
		table.dbaseName = dbaseName;
		table.positionIsn = positionIsn;
		table.arraySize = arraySize;
		table.rowIdentifier = rowIdentifier;
		table.checkExist = checkExist;
		table.delUpdMode = delUpdMode;
		table.dbhDataUrl = dbhDataUrl;
		return table;
	}
}
