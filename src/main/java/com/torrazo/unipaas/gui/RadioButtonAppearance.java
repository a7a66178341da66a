package com.torrazo.unipaas.gui;

/**
 * How the options of a radio control look.
 */
public enum RadioButtonAppearance {
	APPEARANCE_NORMAL(1),
	APPEARANCE_BUTTON(2);

	private final int value;

	RadioButtonAppearance(int value) {
		this.value = value;
	}

	/** the appearance of the given property value; APPEARANCE_NORMAL for an unknown one */
	public static RadioButtonAppearance fromValue(int value) {
		// Only 2 selects the button look; every other value, 0 included, is normal.
		return value == APPEARANCE_BUTTON.value ? APPEARANCE_BUTTON : APPEARANCE_NORMAL;
	}
}
