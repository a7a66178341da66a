package com.torrazo.richclient.rt;

/**
 * the direction an operation runs in: forward, backward or both
 */
public enum OperDirection {
	FORWARD('F'),
	BACKWARD('B'),
	COMBINE('C');

	private final char code;

	OperDirection(char code) {
		this.code = code;
	}

	public static OperDirection fromChar(char c) {
		for (OperDirection direction : values())
			if (direction.code == c)
				return direction;
		// An unknown code falls back to COMBINE rather than failing.
		return COMBINE;
	}
}
