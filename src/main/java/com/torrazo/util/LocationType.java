package com.torrazo.util;

/** where an event that goes to the server positions the task, by its number */
public enum LocationType {
	CURRENT_LOCATION(1),
	USE_TASK_LOCATE(2);

	private final int value;

	LocationType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** @throws IllegalArgumentException for an unknown number */
	public static LocationType fromInt(int value) {
		for (LocationType type : values()) {
			if (type.value == value)
				return type;
		}
		// Unlike the other lookups here, an unknown number throws instead of giving a default; 0
		// throws.
		throw new IllegalArgumentException("Unknown location type: " + value);
	}
}
