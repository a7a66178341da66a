package com.torrazo.unipaas.gui;

/**
 * How an external program's window is shown.
 */
public enum ShowMode {
	SHOW_NORMAL(1);

	private final int value;

	ShowMode(int value) {
		this.value = value;
	}

	/** the constant of the given code; SHOW_NORMAL for an unknown code */
	public static ShowMode fromInt(int value) {
		for (ShowMode item : values()) {
			if (item.value == value)
				return item;
		}
		// Only one mode exists, so every code gives SHOW_NORMAL.
		return SHOW_NORMAL;
	}
}
