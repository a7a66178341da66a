package com.torrazo.unipaas.gui;

/**
 * The startup position of a form (property 275).
 */
public enum WindowPosition {
	/**
	 * Codes start at 1; 0 or any code above 5 reads as the default position.
	 */
	WIN_POS_CUSTOMIZED(1),
	WIN_POS_DEFAULT(2),
	WIN_POS_CENTERED_TO_PARENT(3),
	WIN_POS_CENTERED_TO_MAGIC(4),
	WIN_POS_CENTERED_TO_DESKTOP(5);

	private final int value;

	WindowPosition(int value) {
		this.value = value;
	}

	/** the constant of the given code; WIN_POS_DEFAULT for an unknown code */
	public static WindowPosition fromInt(int value) {
		for (WindowPosition item : values()) {
			if (item.value == value)
				return item;
		}
		return WIN_POS_DEFAULT;
	}

	/**
	 * Another name for fromInt, so an unknown code also gives WIN_POS_DEFAULT.
	 */
	public static WindowPosition fromValue(int value) {
		return fromInt(value);
	}
}
