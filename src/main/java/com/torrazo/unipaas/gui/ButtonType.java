package com.torrazo.unipaas.gui;

/**
 * The kind of a button control.
 */
public enum ButtonType {
	CTRL_BUTTON_PUSH(1),
	CTRL_BUTTON_IMAGE(2),
	CTRL_BUTTON_HYPERTEXT(3);

	private final int value;

	ButtonType(int value) {
		this.value = value;
	}

	/** the constant of the given code; CTRL_BUTTON_PUSH for an unknown code */
	public static ButtonType fromValue(int value) {
		for (ButtonType item : values()) {
			if (item.value == value)
				return item;
		}
		// Unknown codes, 0 included, become a push button.
		return CTRL_BUTTON_PUSH;
	}
}
