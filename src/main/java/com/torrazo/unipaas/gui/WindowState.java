package com.torrazo.unipaas.gui;

/**
 * The window state requested by a form's window action.
 */
public enum WindowState {
	MAXIMIZE(2);

	private final int value;

	WindowState(int value) {
		this.value = value;
	}

	/** the constant of the given code; null for an unknown code */
	public static WindowState fromInt(int value) {
		for (WindowState item : values()) {
			if (item.value == value)
				return item;
		}
		// Only code 2 is known; any other state gives null, so callers must check.
		return null;
	}
}
