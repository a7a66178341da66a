package com.torrazo.unipaas.gui;

import java.util.Locale;

/**
 * The names of the "name=value" pairs that style properties and event parameters carry.
 */
public enum PropertyKey {
	UNKNOWN,
	ORIENTATION,
	BORDERCOLOR,
	CORNERRADIUS,
	BORDERWIDTH,
	BORDERFOCUSCOLOR,
	BORDERFOCUSWIDTH,
	PICKER,
	EDITDIALOG,
	DEFAULTALIGNMENT,
	POPUP;

	/**
	 * @param key a pair's name, in any case, may have surrounding blanks
	 * @return the key, UNKNOWN for a name that is not a key
	 */
	public static PropertyKey fromString(String key) {
		// A null name gives UNKNOWN.
		if (key != null) {
			// Locale.US keeps the match independent of the device locale; under a Turkish locale
			// "i" would not upper-case to a plain "I".
			String name = key.trim().toUpperCase(Locale.US);
			for (PropertyKey pk : values()) {
				if (pk.name().equals(name))
					return pk;
			}
		}
		return UNKNOWN;
	}
}
