package com.torrazo.util;

/** what a link to a data source does with the linked record, by the character the server sends */
public enum LinkMode {
	QUERY('Q'),
	WRITE('W'),
	/**
	 * CREATE is sent as 'A'. An unknown or lower-case code reads as QUERY.
	 */
	CREATE('A');

	private final char code;

	LinkMode(char code) {
		this.code = code;
	}

	/** the mode of a code; QUERY for an unknown one */
	public static LinkMode fromChar(char c) {
		for (LinkMode mode : values()) {
			if (mode.code == c)
				return mode;
		}
		return QUERY;
	}
}
