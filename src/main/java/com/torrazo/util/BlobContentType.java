package com.torrazo.util;

/** the content of a blob column, by its encoding code (BlobCodec's ASCII, UTF-8, UTF-16 and binary codes) */
public enum BlobContentType {
	ANSI('0'),
	UTF8('1'),
	UNICODE('2'),
	BINARY('3');

	private final char code;

	BlobContentType(char code) {
		this.code = code;
	}

	public char getValue() {
		return code;
	}

	/** the content of an encoding code; BINARY for an unknown one */
	public static BlobContentType fromValue(char code) {
		// The codes are the characters '0' to '3', not the numbers 0 to 3. Anything else gives
		// BINARY.
		for (BlobContentType type : values()) {
			if (type.code == code)
				return type;
		}
		return BINARY;
	}
}
