package com.torrazo.util;

/** when a link is evaluated: once, or for every record, by the character the server sends */
public enum EvaluationMode {
	ONCE('O'),
	RECORD('R');

	private final char code;

	EvaluationMode(char code) {
		this.code = code;
	}

	/** the mode of a code; RECORD for an unknown one */
	public static EvaluationMode fromChar(char c) {
		// Exact, case-sensitive match: anything but 'O' evaluates per record.
		for (EvaluationMode mode : values()) {
			if (mode.code == c)
				return mode;
		}
		return RECORD;
	}
}
