package com.torrazo.unipaas.gui;

/**
 * Result code of a search that found nothing.
 */
public enum SearchResult {
	NOT_FOUND(-1);

	private final int value;

	SearchResult(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Same value as getValue, -1.
	 */
	public int getCode() {
		return value;
	}
}
