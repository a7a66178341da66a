package com.torrazo.util;

/** where a file a control shows is kept, by the number of the location property */
public enum FileLocation {
	/**
	 * Only value 1 is defined, and there is no lookup from a number.
	 */
	SERVER(1);

	private final int value;

	FileLocation(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
