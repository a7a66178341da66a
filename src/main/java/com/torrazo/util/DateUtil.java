package com.torrazo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the client formats them: file time stamps, Japanese day names and the Japanese era of a date.
 */
public final class DateUtil {
	private static final String TIMESTAMP_PATTERN = "dd/MM/yyyy HH:mm:ss";

	private DateUtil() {
	}

	public static String formatDate(Date date, String pattern) {
		// Locale.US keeps digits and names fixed whatever the device locale. A new format is made
		// per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** a time stamp in the form formatDate writes files' times (dd/MM/yyyy HH:mm:ss) */
	public static Date parseDate(String timestamp) {
		try {
			// Parsing is lenient, so "32/01/2020 00:00:00" rolls over to 1 February. A null
			// timestamp throws NullPointerException, not IllegalArgumentException.
			return new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).parse(timestamp.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid time stamp: " + timestamp, e);
		}
	}

	/**
	 * Index 0 is empty so that the index equals the day number, 1 = Sunday.
	 */
	private static final String[] JAPANESE_DAY_NAMES = { "", "\u65e5\u66dc\u65e5", "\u6708\u66dc\u65e5",
			"\u706b\u66dc\u65e5", "\u6c34\u66dc\u65e5", "\u6728\u66dc\u65e5", "\u91d1\u66dc\u65e5", "\u571f\u66dc\u65e5" };

	/**
	 * The names the Japanese day-of-week picture token ('S') shows: [1] = Sunday (nichiyoubi) to [7] = Saturday;
	 * a shorter token shows their first characters.
	 */
	public static String[] monthNames() {
		// Returns a copy, so callers cannot change the shared table.
		return JAPANESE_DAY_NAMES.clone();
	}

	/** the Japanese name of the day of the week (1 = Sunday); "" out of range */
	public static String monthName(int day) {
		return (day >= 1 && day < JAPANESE_DAY_NAMES.length) ? JAPANESE_DAY_NAMES[day] : "";
	}

	/** the number of leading characters both texts share */
	public static int countMatchingPrefix(String a, String b) {
		// Null texts throw. Worked: "abcd" and "abxy" give 2.
		int n = Math.min(a.length(), b.length());
		int i = 0;
		while (i < n && a.charAt(i) == b.charAt(i))
			i++;
		return i;
	}

	/** the name (or one-letter name) of the Japanese era of a year and month; "" before the first era */
	public static String formatDayPart(int year, int month, boolean abbreviated) {
		DateHelper.Era era = DateHelper.eraOf(year, month);
		if (era == null)
			return "";
		return abbreviated ? era.abbreviation : era.name;
	}

	/** the year of a year and month within its Japanese era (1 for the era's first year); 0 before the first era */
	public static int dayValue(int year, int month) {
		DateHelper.Era era = DateHelper.eraOf(year, month);
		// Counted from the era's start year regardless of its month. Worked: with an era from
		// 2019/5, 2020 month 3 gives 2.
		return era == null ? 0 : year - era.year + 1;
	}
}
