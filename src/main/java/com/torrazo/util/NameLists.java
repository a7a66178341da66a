package com.torrazo.util;

import java.util.StringTokenizer;

/**
 * Month and day names by number (index 1 is the first). The names come from a blank-separated list,
 * as the language messages hold them; a list with too few names gives the English ones.
 */
public final class NameLists {
	private static final String MONTHS = "January February March April May June July August September October November December";
	private static final String DAYS = "Sunday Monday Tuesday Wednesday Thursday Friday Saturday";

	private NameLists() {
	}

	/** month names, [1] = January */
	public static String[] shortNames(String list) {
		return names(list, MONTHS, 12);
	}

	/** day names, [1] = Sunday */
	public static String[] longNames(String list) {
		return names(list, DAYS, 7);
	}

	private static String[] names(String list, String defaults, int count) {
		// An unusable list (null or too short) is replaced as a whole by the English names; the
		// two are never mixed.
		String[] result = read(list, count);
		return result != null ? result : read(defaults, count);
	}

	private static String[] read(String list, int count) {
		if (list == null)
			return null;
		StringTokenizer st = new StringTokenizer(list);
		// Names beyond count are ignored. Fewer than count rejects the list.
		if (st.countTokens() < count)
			return null;
		String[] result = new String[count + 1];
		// Slot 0 is an empty placeholder, so index 1 holds the first name.
		result[0] = "";
		for (int i = 1; i <= count; i++)
			result[i] = st.nextToken();
		return result;
	}
}
