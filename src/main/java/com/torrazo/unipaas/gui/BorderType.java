package com.torrazo.unipaas.gui;

/**
 * Border of a form (none, thin, thick) and the dimension style of a control's border.
 */
public enum BorderType {
	/**
	 * Codes 0 to 2 are form borders and 11 to 15 control dimension styles; 3 to 10 fall back to
	 * none.
	 */
	BORDER_TYPE_NONE(0),
	BORDER_TYPE_THIN(1),
	BORDER_TYPE_THICK(2),
	CTRL_DIM_2D(11),
	CTRL_DIM_3D(12),
	CTRL_DIM_3D_SUNKEN(13),
	CTRL_DIM_WINDOWS(14),
	CTRL_DIM_EMBOSS(15);

	private final int value;

	BorderType(int value) {
		this.value = value;
	}

	/** the constant of the given code; BORDER_TYPE_NONE for an unknown code */
	public static BorderType fromValue(int value) {
		for (BorderType item : values()) {
			if (item.value == value)
				return item;
		}
		return BORDER_TYPE_NONE;
	}
}
