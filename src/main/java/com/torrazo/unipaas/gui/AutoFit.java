package com.torrazo.unipaas.gui;

/**
 * How a form fits its size: not at all or as the form that called it.
 */
public enum AutoFit {
	AUTO_FIT_NONE(1),
	AUTO_FIT_AS_CALLED_FORM(2);

	private final int value;

	AutoFit(int value) {
		this.value = value;
	}

	/** the constant of the given code; AUTO_FIT_NONE for an unknown code */
	public static AutoFit fromInt(int value) {
		for (AutoFit item : values()) {
			if (item.value == value)
				return item;
		}
		return AUTO_FIT_NONE;
	}

	/**
	 * Another name for fromInt, with the same fallback.
	 */
	public static AutoFit fromValue(int value) {
		return fromInt(value);
	}
}
