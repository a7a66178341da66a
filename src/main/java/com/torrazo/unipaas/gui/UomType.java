package com.torrazo.unipaas.gui;

/**
 * The unit of measure of a form (property 33).
 */
public enum UomType {
	DIALOG_UNITS(1),
	MILLIMETERS(2),
	INCHES(3),
	PIXELS(4);

	private final int value;

	UomType(int value) {
		this.value = value;
	}

	/** the constant of the given code; PIXELS for an unknown code */
	public static UomType fromInt(int value) {
		for (UomType item : values()) {
			if (item.value == value)
				return item;
		}
		// An unknown code falls back to pixels, so this never returns null.
		return PIXELS;
	}
}
