package com.torrazo.util;

/** what a call operation calls: a program or a sub-task, by the character the server sends */
public enum CallOperationMode {
	PROGRAM('P'),
	SUB_TASK('T');

	private final char code;

	CallOperationMode(char code) {
		this.code = code;
	}

	/** the mode of a code; null for an unknown one (not a task call) */
	public static CallOperationMode fromChar(char c) {
		for (CallOperationMode mode : values()) {
			// Exact, case-sensitive match: 'p' gives null, so callers must handle null.
			if (mode.code == c)
				return mode;
		}
		return null;
	}
}
