package com.torrazo.util;

/**
 * The data types of fields, expressions and values, with the attribute character the server sends for each.
 * NONE must stay first: callers test ordinal() == 0 for "no type".
 */
public enum DataType {
	NONE(' '),
	ALPHA('A'),
	NUMERIC('N'),
	DATE('D'),
	TIME('T'),
	BOOLEAN('B'),
	MEMO('M'),
	BLOB('O'),
	BLOB_VECTOR('V'),
	UNICODE('U'),
	DOTNET('E'),
	/**
	 * SKIP uses the digit '0'. Attribute characters must stay unique, since fromChar returns the
	 * first match.
	 */
	SKIP('0');

	private final char attribute;

	DataType(char attribute) {
		this.attribute = attribute;
	}

	public char getAttribute() {
		return attribute;
	}

	public char getCode() {
		return attribute;
	}

	public char getValue() {
		return attribute;
	}

	public char getTypeCode() {
		return attribute;
	}

	/** the type of an attribute character; NONE for an unknown one */
	public static DataType fromChar(char c) {
		// Case-sensitive match: 'a' gives NONE.
		for (DataType type : values()) {
			if (type.attribute == c)
				return type;
		}
		return NONE;
	}

	public static DataType fromCode(char c) {
		return fromChar(c);
	}

	public static DataType fromCode(int c) {
		// The int is cast to char, so only its low 16 bits count: 0x10041 reads as 'A'.
		return fromChar((char) c);
	}

	public static DataType fromAttribute(char c) {
		return fromChar(c);
	}

	public static DataType fromTypeCode(char c) {
		return fromChar(c);
	}

	/** the type that a column stored in the given way holds */
	public static DataType fromStorage(BlobType storage) {
		// A null storage gives NONE.
		return storage == null ? NONE : storage.getDataType();
	}
}
