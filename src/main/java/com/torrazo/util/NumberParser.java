package com.torrazo.util;

import com.prirara.java.elemnts.ValueHolder;

public final class NumberParser {
	private NumberParser() {
	}

	/** parses a decimal integer into result; false (result untouched) when the text is not one */
	public static boolean tryParseInt(String text, ValueHolder<Integer> result) {
		if (text == null)
			return false;
		try {
			// Surrounding blanks and a sign are accepted. An out-of-range number fails like any
			// other non-number.
			result.value = Integer.valueOf(Integer.parseInt(text.trim()));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
