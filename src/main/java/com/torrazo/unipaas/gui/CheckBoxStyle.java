package com.torrazo.unipaas.gui;

/**
 * The view a check box is created as.
 */
public enum CheckBoxStyle {
	CHECKBOX_MAIN_STYLE_BOX(1),
	CHECKBOX_MAIN_STYLE_BUTTON(2),
	CHECKBOX_MAIN_STYLE_TWO_STATE_BUTTON(3),
	/**
	 * Has no CheckboxMainStyle counterpart; codes 1 to 3 match that enum's masks.
	 */
	CHECKBOX_MAIN_STYLE_SWITCH(4);

	private final int value;

	CheckBoxStyle(int value) {
		this.value = value;
	}

	/** the constant of the given code; CHECKBOX_MAIN_STYLE_BOX for an unknown code */
	public static CheckBoxStyle fromInt(int value) {
		for (CheckBoxStyle item : values()) {
			if (item.value == value)
				return item;
		}
		return CHECKBOX_MAIN_STYLE_BOX;
	}
}
