package com.torrazo.richclient.rt;

/**
 * the flow an operation runs in: fast, step or both
 */
public enum OperFlowMode {
	FAST('F'),
	STEP('S'),
	COMBINE('C');

	private final char code;

	OperFlowMode(char code) {
		this.code = code;
	}

	public static OperFlowMode fromChar(char c) {
		for (OperFlowMode mode : values())
			if (mode.code == c)
				return mode;
		// An unknown code falls back to COMBINE rather than failing.
		return COMBINE;
	}
}
