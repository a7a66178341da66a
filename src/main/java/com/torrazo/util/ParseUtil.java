package com.torrazo.util;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.rt.ExpressionCollector;

import java.util.Collection;

public final class ParseUtil {
	private ParseUtil() {
	}

	/** adds the comma-separated items of a list (blanks trimmed, empty items skipped) to the collector */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void parseInto(String list, ExpressionCollector collector) {
		if (list == null)
			return;
		// Items are added straight into the collector's own collection, as trimmed strings.
		Collection items = (Collection) collector.getItems();
		// "a, ,b" adds "a" and "b"; the blank item is skipped. An empty list adds nothing.
		for (String item : list.split(",")) {
			if (item.trim().length() > 0)
				items.add(item.trim());
		}
	}

	/** parses a decimal integer into result; false when the text is not one */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean tryParseInt(String text, ValueHolder result) {
		return NumberParser.tryParseInt(text, result);
	}
}
