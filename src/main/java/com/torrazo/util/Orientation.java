package com.torrazo.util;

/** the screen orientation a form asks for, by the number of its property */
public enum Orientation {
	DEFAULT,
	PORTRAIT,
	LANDSCAPE;

	/** the orientation of a property value; DEFAULT for an unknown one */
	public static Orientation fromValue(int value) {
		// The property value is the ordinal (2 is LANDSCAPE), so keep the declaration order.
		return (value >= 0 && value < values().length) ? values()[value] : DEFAULT;
	}
}
