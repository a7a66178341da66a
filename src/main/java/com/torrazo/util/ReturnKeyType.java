package com.torrazo.util;

/** the action the return key of the soft keyboard shows, by the number of its property */
public enum ReturnKeyType {
	DEFAULT,
	GO,
	NEXT,
	SEARCH,
	SEND,
	DONE;

	/** the type of a property value; DEFAULT for an unknown one */
	public static ReturnKeyType fromValue(int value) {
		// The property value is the ordinal (2 is NEXT), so keep the declaration order.
		return (value >= 0 && value < values().length) ? values()[value] : DEFAULT;
	}
}
