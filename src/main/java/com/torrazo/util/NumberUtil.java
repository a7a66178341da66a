package com.torrazo.util;

import com.prirara.java.elemnts.ValueHolder;

public final class NumberUtil {
	private NumberUtil() {
	}

	/** parses a decimal integer into result; false when the text is not one */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean parseInto(String text, ValueHolder result) {
		// The raw holder is passed through unchecked and receives an Integer on success.
		return NumberParser.tryParseInt(text, result);
	}
}
