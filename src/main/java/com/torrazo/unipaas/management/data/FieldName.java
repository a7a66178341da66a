package com.torrazo.unipaas.management.data;

/**
 * a record's reference from one of its fields to a data values entry (dc_vals) of the data view
 */
public class FieldName {
	public final int fieldId;
	private final DataValues entry;

	public FieldName(int fieldId, DataValues entry) {
		this.fieldId = fieldId;
		this.entry = entry;
	}

	/**
	 * @param name "fieldId,entryId"
	 */
	public static FieldName create(String name, DataView valueSource) {
		// Without a comma, indexOf returns -1 and substring throws; a non-numeric part throws
		// NumberFormatException. Example: "3,12" gives field 3 and entry 12.
		int comma = name.indexOf(',');
		int fieldId = Integer.parseInt(name.substring(0, comma).trim());
		int entryId = Integer.parseInt(name.substring(comma + 1).trim());
		// Entry id -2 resolves to the default values, and an unknown id gives a null entry.
		return new FieldName(fieldId, valueSource.getDataValues(entryId));
	}

	public DataValues getEntry() {
		return entry;
	}
}
