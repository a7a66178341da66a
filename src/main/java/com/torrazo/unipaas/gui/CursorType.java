package com.torrazo.unipaas.gui;

/**
 * The mouse cursor shapes the runtime asks for.
 */
public enum CursorType {
	ARROW(1),
	WAITCURSOR(2);

	private final int value;

	CursorType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** the constant of the given code; ARROW for an unknown code */
	public static CursorType fromInt(int value) {
		for (CursorType item : values()) {
			if (item.value == value)
				return item;
		}
		return ARROW;
	}

	/**
	 * Another name for fromInt, with the same fallback.
	 */
	public static CursorType fromValue(int value) {
		return fromInt(value);
	}
}
