package com.torrazo.unipaas.gui;

/**
 * Horizontal alignment; its code is a column of the alignment grid (1-based).
 */
public enum HorizontalAlignment {
	LEFT(1),
	CENTER(2),
	RIGHT(3);

	private final int value;

	HorizontalAlignment(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/**
	 * Same as value(); both give the 1-based grid column.
	 */
	public int toInt() {
		return value;
	}

	/** the constant of the given code; LEFT for an unknown code */
	public static HorizontalAlignment fromInt(int value) {
		for (HorizontalAlignment item : values()) {
			if (item.value == value)
				return item;
		}
		// 0 and any other unknown code give LEFT.
		return LEFT;
	}
}
