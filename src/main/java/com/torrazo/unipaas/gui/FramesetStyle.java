package com.torrazo.unipaas.gui;

/**
 * How a frame set splits its frames.
 */
public enum FramesetStyle {
	FRAMESET_STYLE_NONE(0),
	FRAMESET_STYLE_VERTICAL(1),
	FRAMESET_STYLE_HORIZONTAL(2);

	private final int value;

	FramesetStyle(int value) {
		this.value = value;
	}

	/** the constant of the given code; FRAMESET_STYLE_NONE for an unknown code */
	public static FramesetStyle fromInt(int value) {
		for (FramesetStyle item : values()) {
			if (item.value == value)
				return item;
		}
		// Unknown codes give no split.
		return FRAMESET_STYLE_NONE;
	}
}
