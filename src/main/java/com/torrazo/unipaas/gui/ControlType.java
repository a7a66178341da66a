package com.torrazo.unipaas.gui;

/**
 * The type of a control, as the server's form definition names it (one character, attribute "type").
 */
public enum ControlType {
	/**
	 * Numbers and characters must each stay unique, since both lookups return the first match.
	 */
	CTRL_TYPE_NONE(0, ' '),
	CTRL_TYPE_BUTTON(1, 'B'),
	CTRL_TYPE_CHECKBOX(2, 'C'),
	CTRL_TYPE_COMBO(3, 'O'),
	CTRL_TYPE_TEXT(4, 'E'),
	CTRL_TYPE_LABEL(5, 'L'),
	CTRL_TYPE_LIST(6, 'S'),
	CTRL_TYPE_RADIO(7, 'R'),
	CTRL_TYPE_TAB(8, 'T'),
	CTRL_TYPE_TABLE(9, 'A'),
	CTRL_TYPE_COLUMN(10, 'N'),
	CTRL_TYPE_GROUP(11, 'G'),
	CTRL_TYPE_CONTAINER(12, 'K'),
	CTRL_TYPE_TREE(13, 'V'),
	CTRL_TYPE_IMAGE(14, 'I'),
	CTRL_TYPE_LINE(15, 'W'),
	CTRL_TYPE_SUBFORM(16, 'F'),
	CTRL_TYPE_FRAME_SET(17, 'M'),
	CTRL_TYPE_FRAME_FORM(18, 'X'),
	CTRL_TYPE_BROWSER(19, 'H'),
	CTRL_TYPE_RICH_EDIT(20, 'D'),
	CTRL_TYPE_RICH_TEXT(21, 'Y'),
	CTRL_TYPE_STATUS_BAR(22, 'U'),
	CTRL_TYPE_SB_LABEL(23, 'Q'),
	CTRL_TYPE_SB_IMAGE(24, 'P'),
	CTRL_TYPE_DOTNET(25, 'Z');

	private final int value;
	private final char code;

	ControlType(int value, char code) {
		this.value = value;
		this.code = code;
	}

	/** the type of the given number; CTRL_TYPE_NONE (0) for an unknown number */
	public static ControlType fromInt(int value) {
		// Numbers 1 to 25 name a type; any other gives NONE.
		for (ControlType type : values()) {
			if (type.value == value)
				return type;
		}
		return CTRL_TYPE_NONE;
	}

	/** the type of the given definition character; CTRL_TYPE_NONE for an unknown one */
	public static ControlType fromChar(char code) {
		// Case-sensitive: 'b' is not a button and gives NONE, as a blank does.
		for (ControlType type : values()) {
			if (type.code == code)
				return type;
		}
		return CTRL_TYPE_NONE;
	}
}
