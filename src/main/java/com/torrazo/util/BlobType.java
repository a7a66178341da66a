package com.torrazo.util;

/**
 * How a column stores its value in the local database, by the numeric code the server's
 * data source definitions carry in their "storage" attribute.
 */
public enum BlobType {
	/**
	 * Codes must stay unique, as fromValue returns the first match. Several storages share one
	 * DataType, so the storage cannot be recovered from getDataType.
	 */
	NONE(0, DataType.NONE),
	ALPHA_STRING(1, DataType.ALPHA),
	ALPHA_ZSTRING(2, DataType.ALPHA),
	NUMERIC_STRING(3, DataType.NUMERIC),
	NUMERIC_FLOAT(4, DataType.NUMERIC),
	NUMERIC_INTEGER(5, DataType.NUMERIC),
	BOOLEAN_INTEGER(6, DataType.BOOLEAN),
	DATE_STRING(7, DataType.DATE),
	DATE_INTEGER(8, DataType.DATE),
	TIME_STRING(9, DataType.TIME),
	TIME_INTEGER(10, DataType.TIME),
	BLOB(11, DataType.BLOB),
	UNICODE_STRING(12, DataType.UNICODE),
	UNICODE_ZSTRING(13, DataType.UNICODE),
	NUMERIC_PACKED_DEC(14, DataType.NUMERIC),
	NUMERIC_SIGNED(15, DataType.NUMERIC),
	ANSI_BLOB(16, DataType.BLOB),
	UNICODE_BLOB(17, DataType.BLOB);

	private final int code;
	private final DataType dataType;

	BlobType(int code, DataType dataType) {
		this.code = code;
		this.dataType = dataType;
	}

	public int getValue() {
		return code;
	}

	public DataType getDataType() {
		return dataType;
	}

	/** the storage of a code; NONE for an unknown one */
	public static BlobType fromValue(int code) {
		// An unknown code, negative ones included, gives NONE. Callers cannot tell that apart from
		// a stored 0.
		for (BlobType type : values()) {
			if (type.code == code)
				return type;
		}
		return NONE;
	}

	public static BlobType fromInt(int code) {
		return fromValue(code);
	}

	public static BlobType fromCode(int code) {
		return fromValue(code);
	}
}
