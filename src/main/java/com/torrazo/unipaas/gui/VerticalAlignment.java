package com.torrazo.unipaas.gui;

/**
 * Vertical alignment; its code is a row of the alignment grid (1-based).
 */
public enum VerticalAlignment {
	TOP(1),
	CENTER(2),
	BOTTOM(3);

	private final int value;

	VerticalAlignment(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/**
	 * Same as value(): the 1-based grid row, e.g. BOTTOM gives 3.
	 */
	public int toInt() {
		return value;
	}

	/** the constant of the given code; TOP for an unknown code */
	public static VerticalAlignment fromInt(int value) {
		for (VerticalAlignment item : values()) {
			if (item.value == value)
				return item;
		}
		return TOP;
	}
}
