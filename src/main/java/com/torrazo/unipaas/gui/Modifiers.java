package com.torrazo.unipaas.gui;

/**
 * The modifier keys of a keyboard event, as the event definitions name them (attribute "modifier").
 */
public enum Modifiers {
	MODIFIER_NONE('N'),
	MODIFIER_SHIFT('S'),
	MODIFIER_CTRL('C'),
	MODIFIER_ALT('A');

	private final char code;

	Modifiers(char code) {
		this.code = code;
	}

	/** the modifier of the given character; MODIFIER_NONE for an unknown one */
	public static Modifiers fromChar(char code) {
		// Case-sensitive: 's' is not SHIFT and gives MODIFIER_NONE.
		for (Modifiers modifier : values()) {
			if (modifier.code == code)
				return modifier;
		}
		return MODIFIER_NONE;
	}
}
