package com.torrazo.unipaas.gui;

/**
 * Ascending or descending direction (of a line control, of a sort); its value goes to the view.
 */
public enum SortDirection {
	ASC(1),
	DES(2);

	private final int value;

	SortDirection(int value) {
		this.value = value;
	}

	/**
	 * 1 or 2 as passed to the view, not the ordinal.
	 */
	public int value() {
		return value;
	}
}
