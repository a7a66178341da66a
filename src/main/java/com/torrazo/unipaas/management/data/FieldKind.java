package com.torrazo.unipaas.management.data;

/**
 * the change a record holds: none, insert, update or delete, with the code the server reads and writes
 */
public enum FieldKind {
	NONE('N'),
	INSERT('I'),
	UPDATE('U'),
	DELETE('D');

	private final char code;

	FieldKind(char code) {
		this.code = code;
	}

	public char getCode() {
		return code;
	}

	public static FieldKind fromCode(char code) {
		for (FieldKind kind : values())
			if (kind.code == code)
				return kind;
		// An unknown code falls back to NONE instead of failing, e.g. 'X' gives NONE.
		return NONE;
	}
}
