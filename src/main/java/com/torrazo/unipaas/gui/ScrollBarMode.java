package com.torrazo.unipaas.gui;

/**
 * Horizontal scrolling mode of a multi-line edit.
 */
public enum ScrollBarMode {
	HORIZONTAL_SCROLL_BAR_WORD_WRAP(2);

	private final int value;

	ScrollBarMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
