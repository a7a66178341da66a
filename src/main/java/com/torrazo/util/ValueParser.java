package com.torrazo.util;

import com.prirara.java.elemnts.ValueHolder;

public final class ValueParser {
	private ValueParser() {
	}

	/** parses a decimal integer into result; false when the text is not one */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean parse(String text, ValueHolder result) {
		// Same rule as NumberParser: blanks are trimmed, and result is left untouched on failure.
		return NumberParser.tryParseInt(text, result);
	}
}
