package com.torrazo.util;

/** the priority of an event in the events queue */
public enum Priority {
	/**
	 * The values are 1 and 3, not the ordinals, so compare with getValue().
	 */
	LOWEST(1),
	HIGH(3);

	private final int value;

	Priority(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
