/*
 * Parses an integer in a radix after trimming white space; bad text throws.
 */
package com.prirara.java.elemnts;

public final class NumberUtil {
	private NumberUtil() {
	}

	public static int parseInt(String s, int radix) {
		return Integer.parseInt(s.trim(), radix);
	}
}
