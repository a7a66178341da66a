package com.torrazo.unipaas.gui;

/**
 * Selection mode of a list box (property value 2 selects several items).
 */
public enum ListSelectionMode {
	MULTIPLE(2);

	private final int value;

	ListSelectionMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
