package com.torrazo.util;

/** the soft keyboard a text box asks for, by the number of its property */
public enum KeyboardType {
	DEFAULT,
	NUMERIC,
	DECIMAL,
	PHONE,
	EMAIL,
	URL;

	/** the type of a property value; DEFAULT for an unknown one */
	public static KeyboardType fromValue(int value) {
		// The value is the ordinal, so constants must keep their order. Worked: 3 gives PHONE; -1
		// or 6 gives DEFAULT.
		return (value >= 0 && value < values().length) ? values()[value] : DEFAULT;
	}
}
