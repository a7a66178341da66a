package com.torrazo.unipaas.gui;

/**
 * The window kind of a form (property 358); DEFAULT until resolved.
 */
public enum FormKind {
	DEFAULT(0),
	MODAL(1),
	TOOL(2),
	SDI(3),
	MDI_CHILD(4),
	FIT_TO_MDI(5),
	FLOATING(6),
	MDI_FRAME(7),
	CHILD_WINDOW(8),
	APPLICATION_MODAL(9);

	private final int value;

	FormKind(int value) {
		this.value = value;
	}

	/** the constant of the given code; DEFAULT for an unknown code */
	public static FormKind fromInt(int value) {
		// Codes 0 to 9; anything else resolves to DEFAULT, the unresolved kind.
		for (FormKind item : values()) {
			if (item.value == value)
				return item;
		}
		return DEFAULT;
	}
}
