package com.prirara.java.elemnts;

public final class NumberHelper {
	private NumberHelper() {
	}

	/** the int's 32 bits as an unsigned value */
	public static long toLong(int value) {
		// For example, -1 gives 4294967295, not -1.
		return value & 0xFFFFFFFFL;
	}
}
