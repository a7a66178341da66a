package com.torrazo.richclient.events;

/**
 * The "force exit" of an event as the server codes it: what is exited before the handler runs.
 */
public enum ForceExit {
	/**
	 * The codes must stay distinct, because fromChar takes the first match.
	 */
	NONE(' '), CONTROL('C'), PRE_RECORD_UPDATE('P'), POST_RECORD_UPDATE('S'), EDITING('E'), IGNORE('I');

	private final char code;

	ForceExit(char code) {
		this.code = code;
	}

	public char getCode() {
		return code;
	}

	public static ForceExit fromChar(char code) {
		for (ForceExit exit : values()) {
			if (exit.code == code) {
				return exit;
			}
		}
		// An unknown code gives NONE rather than failing.
		return NONE;
	}
}
