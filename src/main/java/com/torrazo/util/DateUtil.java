package com.torrazo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the client formats them: file time stamps, month names and the Japanese era of a date.
 */
public final class DateUtil {
	private static final String TIMESTAMP_PATTERN = "dd/MM/yyyy HH:mm:ss";

	private DateUtil() {
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** a time stamp in the form formatDate writes files' times (dd/MM/yyyy HH:mm:ss) */
	public static Date parseDate(String timestamp) {
		try {
			return new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).parse(timestamp.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid time stamp: " + timestamp, e);
		}
	}

	/** the month names, [1] = January */
	public static String[] monthNames() {
		return NameLists.shortNames("");
	}

	public static String monthName(int month) {
		String[] names = monthNames();
		return (month >= 1 && month < names.length) ? names[month] : "";
	}

	/** the number of leading characters both texts share */
	public static int countMatchingPrefix(String a, String b) {
		int n = Math.min(a.length(), b.length());
		int i = 0;
		while (i < n && a.charAt(i) == b.charAt(i))
			i++;
		return i;
	}

	/** the name (or one-letter name) of the Japanese era of a date; "" before the first era */
	public static String formatDayPart(int year, int dayOfYear, boolean abbreviated) {
		DateHelper.Era era = DateHelper.eraOf(year, dayOfYear);
		if (era == null)
			return "";
		return abbreviated ? era.abbreviation : era.name;
	}

	/** the year of a date within its Japanese era (1 for the era's first year); 0 before the first era */
	public static int dayValue(int year, int dayOfYear) {
		DateHelper.Era era = DateHelper.eraOf(year, dayOfYear);
		return era == null ? 0 : year - era.year + 1;
	}
}
