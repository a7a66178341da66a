package com.torrazo.unipaas.gui;

/**
 * The main style property of a check box control; its mask is the CheckBoxStyle code the view is created with.
 */
public enum CheckboxMainStyle {
	CHECKBOX_MAIN_STYLE_BOX(1),
	CHECKBOX_MAIN_STYLE_BUTTON(2),
	CHECKBOX_MAIN_STYLE_TWO_STATE_BUTTON(3);

	private final int value;

	CheckboxMainStyle(int value) {
		this.value = value;
	}

	/**
	 * The code itself, equal to the matching CheckBoxStyle code (1 to 3).
	 */
	public int getMask() {
		return value;
	}

	/** the constant of the given code; CHECKBOX_MAIN_STYLE_BOX for an unknown code */
	public static CheckboxMainStyle fromValue(int value) {
		for (CheckboxMainStyle item : values()) {
			if (item.value == value)
				return item;
		}
		return CHECKBOX_MAIN_STYLE_BOX;
	}
}
