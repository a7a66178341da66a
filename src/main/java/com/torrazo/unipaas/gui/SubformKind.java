package com.torrazo.unipaas.gui;

/**
 * The kind of a subform control (property 156); any kind but NONE names a task to run in it.
 */
public enum SubformKind {
	CTRL_SUBFORM_NONE(0);

	private final int value;

	SubformKind(int value) {
		this.value = value;
	}

	/** the constant of the given code; null for an unknown code */
	public static SubformKind fromCode(int value) {
		// Any code other than 0 finds no constant and gives null, so callers must check.
		for (SubformKind item : values()) {
			if (item.value == value)
				return item;
		}
		return null;
	}
}
