package com.torrazo.util;

/** how a data source is opened: for reading or for writing, by the character the server sends */
public enum AccessMode {
	READ('R'),
	WRITE('W');

	private final char code;

	AccessMode(char code) {
		this.code = code;
	}

	public char getCode() {
		return code;
	}

	/** the mode of a code; READ for an unknown one */
	public static AccessMode fromChar(char c) {
		// Case-insensitive: 'w' and 'W' give WRITE. Anything else, 'R' included, gives READ.
		return Character.toUpperCase(c) == WRITE.code ? WRITE : READ;
	}
}
