package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.gui.Rect2;
import com.torrazo.unipaas.management.data.BcdDecimal;
import com.torrazo.unipaas.management.data.BlobCodec;
import com.torrazo.util.DataType;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Formats values for display and parses displayed values back, through a {@link Picture}.
 * <p>
 * Internal values: numbers, dates and times are the hex text of a {@link BcdDecimal}; a date holds its day
 * number (1 is 01/01/0001, 0 the empty date), a time its seconds since midnight; a logical is "1" or "0";
 * alpha values are kept as typed.
 */
public class FormatterRegistry {
	/** Returned for a date or time that its picture refuses. */
	public static final int INVALID_VALUE = 1000000000;

	// picture symbols, as Picture writes them into its buffer
	private static final char YY = 5, YYYY = 6, MONTH = 7, MONTH_NAME = 8, DAY = 9, DAY_OF_YEAR = 10,
			DAY_SUFFIX = 11, WEEKDAY = 12, WEEKDAY_NAME = 13, HOUR = 14, MINUTE = 15, SECOND = 16, AM_PM = 17,
			MILLIS = 21, ERA_YY = 26;
	/**
	 * Mask characters up to this value are picture symbols; every character above it is a literal.
	 */
	private static final char LAST_SYMBOL = 31;

	private static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };
	private static final String[] DAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday" };
	/**
	 * Days before each month of a common year. The last entry closes December, so daysInMonth
	 * works for month 12. Callers add the leap day after February.
	 */
	private static final int[] DAYS_BEFORE_MONTH = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365 };

	/**
	 * One shared instance, created lazily under the class lock.
	 */
	private static FormatterRegistry instance;

	/**
	 * Used only by the default DD/MM/YYYY picture, when a date is formatted without a picture.
	 */
	private char dateSeparator = '/';

	public static synchronized FormatterRegistry getInstance() {
		if (instance == null)
			instance = new FormatterRegistry();
		return instance;
	}

	/**
	 * Drops the instance, with its settings, when the application starts again.
	 */
	public static synchronized void resetInstance() {
		// The next getInstance builds a fresh instance, so the date separator goes back to '/'.
		instance = null;
	}

	public void setDateSeparator(char dateSeparator) {
		this.dateSeparator = dateSeparator;
	}

	// ------------------------------------------------------------------ display

	/**
	 * Formats an internal value for display.
	 * 
	 * @param mask
	 *           the range of the control (not used for display)
	 * @param compIdx
	 *           the environment (component) whose settings apply
	 * @param upper
	 *           show an alpha value in upper case
	 */
	public String format(String value, String mask, Picture pic, int compIdx, boolean upper) {
		return format(value, mask, pic, false, compIdx, upper);
	}

	/**
	 * Formats an internal value for display.
	 * 
	 * @param isList
	 *           the value is the key of an item of a list control: shown as it is
	 */
	public String format(String value, String mask, Picture pic, boolean isList, int compIdx, boolean upper) {
		// A null value shows as empty text, not as the picture's blank form.
		if (value == null)
			return "";
		if (isList)
			return value.trim();
		// Without a picture, the value is taken as a number.
		DataType type = pic == null ? DataType.NUMERIC : pic.getType();
		switch (type) {
		case NUMERIC:
			return numberToDisplay(value, pic);
		case DATE:
			return dateToText(toInt(value), pic, compIdx, upper);
		case TIME:
			return timeToText(toInt(value), pic, false, upper);
		case BOOLEAN:
			return logicalToDisplay(value, pic);
		case ALPHA:
		case UNICODE:
			// An alpha value longer than the picture is cut; a shorter one is not padded here.
			String text = pic != null && pic.getLength() > 0 && value.length() > pic.getLength()
					? value.substring(0, pic.getLength()) : value;
			return upper ? text.toUpperCase() : text;
		default:
			return value;
		}
	}

	/**
	 * Formats an internal value for display, trimmed when asked (a value written into a text).
	 */
	public String toDisplay(String value, String mask, Picture pic, boolean isList, int compIdx, boolean trim,
			boolean upper) {
		String text = format(value, mask, pic, isList, compIdx, upper);
		return trim ? text.trim() : text;
	}

	/**
	 * @param hex
	 *           internal date
	 */
	public String formatDate(String hex, Picture pic, int compIdx, boolean upper) {
		return dateToText(toInt(hex), pic, compIdx, upper);
	}

	/**
	 * @param hex
	 *           internal time
	 */
	public String formatTime(String hex, Picture pic, boolean upper) {
		return timeToText(toInt(hex), pic, false, upper);
	}

	/**
	 * Writes a day number through a picture pattern.
	 * 
	 * @param out
	 *           receives the text too, when not null
	 * @param length
	 *           length of the text
	 */
	public String intToDateString(StringBuilder out, int length, int date, String pattern, int compIdx) {
		// The text is cut or blank-padded to exactly length characters.
		String text = fit(dateToText(date, new Picture(pattern, DataType.DATE, compIdx), compIdx, false), length);
		if (out != null)
			out.append(text);
		return text;
	}

	/**
	 * Writes a time (seconds, or milliseconds) through a picture pattern.
	 */
	public String intToTimeString(StringBuilder out, int length, int time, String pattern, int compIdx,
			boolean withMillis) {
		String text = fit(timeToText(time, new Picture(pattern, DataType.TIME, compIdx), withMillis, false), length);
		if (out != null)
			out.append(text);
		return text;
	}

	/**
	 * Formats an alpha range bound: each '?' and everything from a '*' become the pad character, so that
	 * the bound covers every value the wildcards stand for.
	 */
	public static String formatValue(String value, DataType type, char padChar, int length) {
		// Only alpha and unicode values carry wildcards; other types, and null, come back
		// unchanged.
		if (value == null || (type != DataType.ALPHA && type != DataType.UNICODE))
			return value;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Example: "A?C*" with length 6 and pad '~' gives "A~C~~~". Text after the '*' is
			// dropped; without a '*', the result is not padded.
			if (c == '*') {
				while (sb.length() < length)
					sb.append(padChar);
				break;
			}
			sb.append(c == '?' ? padChar : c);
		}
		return sb.toString();
	}

	public static String format(String value, DataType type, char padChar, int length) {
		return formatValue(value, type, padChar, length);
	}

	// ------------------------------------------------------------------ parsing

	/**
	 * Converts a displayed value into its internal value.
	 * 
	 * @param mask
	 *           range of an alpha control: a value is completed to the item it starts
	 * @param fill
	 *           pads an alpha value to the length of the picture, unless it is BlobCodec.ASCII_CODE
	 */
	public String convert(String text, String mask, Picture pic, int compIdx, char fill) {
		if (text == null)
			return null;
		// A null picture means numeric, so the alpha branch below always has a picture.
		DataType type = pic == null ? DataType.NUMERIC : pic.getType();
		switch (type) {
		case NUMERIC:
			return toNumeric(text, pic, 0);
		case DATE:
			return toHex(dateOrEmpty(toDateNumber(text, pic, null, compIdx)));
		case TIME:
			return parseTime(text, pic);
		case BOOLEAN:
			return toBoolean(text) ? "1" : "0";
		case ALPHA:
		case UNICODE:
			String value = text;
			// A blank mask means there is no list; an unmatched or ambiguous text is kept as
			// typed.
			if (mask != null && mask.trim().length() > 0) {
				String item = matchItem(splitList(mask), text);
				if (item != null)
					value = item;
			}
			// Both BlobCodec.ASCII_CODE and 0 turn padding off.
			if (fill != BlobCodec.ASCII_CODE && fill != 0)
				while (value.length() < pic.getLength())
					value += fill;
			return value;
		default:
			return text;
		}
	}

	/**
	 * Converts between displayed and internal values.
	 * 
	 * @param toDisplay
	 *           the value is internal and is formatted, else it is displayed and is parsed
	 */
	public String convert(String value, String mask, Picture pic, int compIdx, boolean toDisplay) {
		// Parsing here passes BlobCodec.ASCII_CODE, so alpha values are never padded.
		return toDisplay ? format(value, mask, pic, compIdx, false) : convert(value, mask, pic, compIdx, BlobCodec.ASCII_CODE);
	}

	/**
	 * @param length
	 *           the length of a number read without a picture
	 * @return the internal number
	 */
	public String toNumeric(String text, Picture pic, int length) {
		return new BcdDecimal(text, pic, length).toHexString();
	}

	/**
	 * @return the internal date, the empty date when the picture refuses the text
	 */
	public String parseDate(String text, Picture pic, int compIdx) {
		return toHex(dateOrEmpty(toDateNumber(text, pic, null, compIdx)));
	}

	/**
	 * @return the internal time, 0 when the picture refuses the text
	 */
	public String parseTime(String text, Picture pic) {
		int time = toTimeNumber(text, pic, false);
		// A refused time becomes midnight (0), not INVALID_VALUE.
		return toHex(time == INVALID_VALUE ? 0 : time);
	}

	/**
	 * Reads a date.
	 * 
	 * @param mask
	 *           the symbols of the picture; null for those of pic
	 * @return the day number, 0 for an empty date, INVALID_VALUE when refused
	 */
	public int toDateNumber(String text, Picture pic, String mask, int compIdx) {
		return textToDate(text, mask != null ? mask : maskOf(pic), compIdx);
	}

	/**
	 * Reads a date through a picture pattern.
	 */
	public int dateStringToInt(String text, String pattern, int compIdx) {
		return toDateNumber(text, new Picture(pattern, DataType.DATE, compIdx), null, compIdx);
	}

	/**
	 * Reads a time.
	 * 
	 * @return seconds since midnight (milliseconds when withMillis), INVALID_VALUE when refused
	 */
	public int toTimeNumber(String text, Picture pic, boolean withMillis) {
		return textToTime(text, maskOf(pic), withMillis);
	}

	// ------------------------------------------------------------------ dates

	public DateParts newDateParts() {
		return new DateParts();
	}

	/**
	 * Breaks a day number into its parts.
	 */
	public void breakDate(DateParts parts, int date, boolean withDayOfWeek, int compIdx) {
		// 0, negatives and INVALID_VALUE all break into the all-zero empty date.
		if (date <= 0 || date == INVALID_VALUE) {
			parts.year = parts.month = parts.day = parts.dayOfWeek = parts.dayOfYear = 0;
			return;
		}
		// Counts from 0: whole 400-year cycles (146097 days), then 100-year (36524), 4-year (1461)
		// and single years (365).
		int n = date - 1;
		int n400 = n / 146097;
		n %= 146097;
		int n100 = n / 36524;
		n %= 36524;
		int n4 = n / 1461;
		n %= 1461;
		int n1 = n / 365;
		n %= 365;
		int year = n400 * 400 + n100 * 100 + n4 * 4 + n1 + 1;
		int dayOfYear = n + 1;
		// n1 or n100 reaches 4 only on the extra day closing a 4-year or 400-year cycle. Example:
		// date 1461 gives n1 = 4, so it becomes year 4, day 366, instead of year 5, day 1.
		if (n1 == 4 || n100 == 4) { // the last day of a leap year
			year--;
			dayOfYear = 366;
		}
		int leap = isLeap(year) ? 1 : 0;
		int month = 1;
		// Stops at the first month whose end (leap day included from February on) reaches
		// dayOfYear. Example: day 60 of a leap year gives month 2, day 29.
		while (month < 12 && dayOfYear > DAYS_BEFORE_MONTH[month] + (month >= 2 ? leap : 0))
			month++;
		parts.year = year;
		parts.month = month;
		parts.day = dayOfYear - DAYS_BEFORE_MONTH[month - 1] - (month > 2 ? leap : 0);
		parts.dayOfYear = dayOfYear;
		// Day 1 gives 2 (Monday); date % 7 == 0 gives 1 (Sunday).
		parts.dayOfWeek = withDayOfWeek ? date % 7 + 1 : 0;
	}

	private static boolean isLeap(int year) {
		return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
	}

	private static int daysInMonth(int year, int month) {
		return DAYS_BEFORE_MONTH[month] - DAYS_BEFORE_MONTH[month - 1] + (month == 2 && isLeap(year) ? 1 : 0);
	}

	/**
	 * Inverse of breakDate: the days of the earlier years and their leap days, the months before,
	 * and the day. Example: (1,1,1) is 1 and (2,1,1) is 366.
	 */
	private static int toDayNumber(int year, int month, int day) {
		int y = year - 1;
		return y * 365 + y / 4 - y / 100 + y / 400 + DAYS_BEFORE_MONTH[month - 1]
				+ (month > 2 && isLeap(year) ? 1 : 0) + day;
	}

	private String dateToText(int date, Picture pic, int compIdx, boolean upper) {
		if (pic == null)
			pic = new Picture("DD" + dateSeparator + "MM" + dateSeparator + "YYYY", DataType.DATE, compIdx);
		String mask = maskOf(pic);
		// Only the empty date 0 is blanked; any other value is written through the mask.
		if (date == 0 && pic.getBlankWhenZero())
			return fit("", mask.length(), pic.getBlankChar());
		DateParts p = newDateParts();
		breakDate(p, date, true, compIdx);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < mask.length();) {
			char s = mask.charAt(i);
			// Literals are copied as they stand; a run of one repeated symbol sets that field's
			// width.
			if (s > LAST_SYMBOL) {
				out.append(s);
				i++;
				continue;
			}
			int run = runLength(mask, i);
			switch (s) {
			case YY:
			case ERA_YY:
				// Example: 2024 shows as 24; a wider run adds leading zeros.
				appendDigits(out, p.year % 100, run);
				break;
			case YYYY:
				appendDigits(out, p.year, run);
				break;
			case MONTH:
				appendDigits(out, p.month, run);
				break;
			case MONTH_NAME:
				out.append(fit(p.month == 0 ? "" : MONTHS[p.month - 1], run, ' '));
				break;
			case DAY:
				appendDigits(out, p.day, run);
				break;
			case DAY_OF_YEAR:
				appendDigits(out, p.dayOfYear, run);
				break;
			case DAY_SUFFIX:
				out.append(fit(p.day == 0 ? "" : p.day + ordinalSuffix(p.day), run, ' '));
				break;
			case WEEKDAY:
				appendDigits(out, p.dayOfWeek, run);
				break;
			case WEEKDAY_NAME:
				out.append(fit(p.dayOfWeek == 0 ? "" : DAYS[p.dayOfWeek - 1], run, ' '));
				break;
			default:
				// Symbols a date does not use, such as time fields, become blanks of the same
				// width.
				out.append(fit("", run, ' '));
				break;
			}
			i += run;
		}
		return upper ? out.toString().toUpperCase() : out.toString();
	}

	private static String ordinalSuffix(int day) {
		// 11 to 19 take "th"; otherwise the last digit decides, as in 1st, 22nd, 3rd.
		if (day / 10 == 1)
			return "th";
		switch (day % 10) {
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		default:
			return "th";
		}
	}

	private int textToDate(String text, String mask, int compIdx) {
		// Blank text is the empty date, not an error.
		if (text == null || text.trim().length() == 0)
			return 0;
		Reader in = new Reader(text);
		int year = -1;
		int month = -1;
		int day = -1;
		int dayOfYear = -1;
		boolean shortYear = false;
		// Fields are read in mask order; a field left out stays -1 and is filled by the defaults
		// below.
		for (int i = 0; i < mask.length();) {
			char s = mask.charAt(i);
			if (s > LAST_SYMBOL) {
				in.skipLiteral(s);
				i++;
				continue;
			}
			int run = runLength(mask, i);
			switch (s) {
			case YY:
			case ERA_YY:
				year = in.digits(run);
				shortYear = true;
				break;
			case YYYY:
				year = in.digits(run);
				// A YYYY field typed with 1 or 2 digits is treated as a two-digit year, so "24" is
				// expanded by the century setting.
				shortYear = year >= 0 && in.lastCount <= 2;
				break;
			case MONTH:
				month = in.digits(run);
				break;
			case MONTH_NAME:
				month = in.name(run, MONTHS);
				break;
			case DAY:
				day = in.digits(run);
				break;
			case DAY_OF_YEAR:
				dayOfYear = in.digits(run);
				break;
			case DAY_SUFFIX:
				// The ordinal field ignores the run: it reads up to 2 digits, then up to 2 suffix
				// letters, which are not checked.
				day = in.digits(2);
				in.letters(2);
				break;
			case WEEKDAY:
				// Weekday fields are read past but not checked against the date.
				in.digits(run);
				break;
			case WEEKDAY_NAME:
				in.letters(run);
				break;
			default:
				in.skip(run);
				break;
			}
			i += run;
		}
		// A refusal (letters where digits were due, or an unknown month name) wins over the
		// empty-date check.
		if (in.failed)
			return INVALID_VALUE;
		// No digit and no month name, or only zeros, gives the empty date.
		if (!in.anyDigit || (year <= 0 && month <= 0 && day <= 0 && dayOfYear <= 0))
			return 0;
		// When no year is given, the current year of the system calendar is used.
		if (year < 0)
			year = Calendar.getInstance().get(Calendar.YEAR);
		else if (shortYear)
			year = expandYear(year, compIdx);
		// A day of year is used only when no month was read, and it must fit the year's 365 or 366
		// days.
		if (month < 0 && dayOfYear > 0) {
			if (dayOfYear > (isLeap(year) ? 366 : 365))
				return INVALID_VALUE;
			return toDayNumber(year, 1, 1) + dayOfYear - 1;
		}
		// A missing month or day defaults to 1, so a year alone gives 1 January.
		if (month < 0)
			month = 1;
		if (day < 0)
			day = 1;
		// Only years 1 to 9999 are accepted, and the day must exist in that month, so 29/02 needs
		// a leap year.
		if (year < 1 || year > 9999 || month < 1 || month > 12 || day < 1 || day > daysInMonth(year, month))
			return INVALID_VALUE;
		return toDayNumber(year, month, day);
	}

	/**
	 * A two digit year belongs to the hundred years that start at the century setting of the environment.
	 */
	private static int expandYear(int year, int compIdx) {
		int century = ClientManager.getEnvironment().getCentury(compIdx);
		// Example: a century setting of 1950 reads 49 as 2049 and 50 as 1950.
		return (year < century % 100) ? (century / 100 + 1) * 100 + year : (century / 100) * 100 + year;
	}

	private static int dateOrEmpty(int date) {
		// Callers that store a date keep a refused one as the empty date.
		return date == INVALID_VALUE ? 0 : date;
	}

	// ------------------------------------------------------------------ times

	private String timeToText(int time, Picture pic, boolean withMillis, boolean upper) {
		String mask = maskOf(pic);
		// Only midnight (0) is blanked, and only when the picture asks for it.
		if (time == 0 && pic.getBlankWhenZero())
			return fit("", mask.length(), pic.getBlankChar());
		// With withMillis, time holds milliseconds: 3723004 is 01:02:03 plus 4 ms.
		int millis = withMillis ? time % 1000 : 0;
		int seconds = withMillis ? time / 1000 : time;
		int hour = seconds / 3600;
		// An am/pm field forces 12-hour display even without the picture setting: hour 0 shows 12,
		// and hour 13 shows 1.
		boolean hour12 = pic.getHour12() || mask.indexOf(AM_PM) != -1;
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < mask.length();) {
			char s = mask.charAt(i);
			if (s > LAST_SYMBOL) {
				out.append(s);
				i++;
				continue;
			}
			int run = runLength(mask, i);
			switch (s) {
			case HOUR:
				appendDigits(out, hour12 ? (hour % 12 == 0 ? 12 : hour % 12) : hour, run);
				break;
			case MINUTE:
				appendDigits(out, seconds / 60 % 60, run);
				break;
			case SECOND:
				appendDigits(out, seconds % 60, run);
				break;
			case MILLIS:
				appendDigits(out, millis, run);
				break;
			case AM_PM:
				// The marker follows the 24-hour value, so it stays correct in 12-hour display.
				out.append(fit(hour < 12 ? "am" : "pm", run, ' '));
				break;
			default:
				out.append(fit("", run, ' '));
				break;
			}
			i += run;
		}
		return upper ? out.toString().toUpperCase() : out.toString();
	}

	private int textToTime(String text, String mask, boolean withMillis) {
		// Blank text is midnight, not an error.
		if (text == null || text.trim().length() == 0)
			return 0;
		Reader in = new Reader(text);
		int hour = 0;
		int minute = 0;
		int second = 0;
		int millis = 0;
		String marker = null;
		for (int i = 0; i < mask.length();) {
			char s = mask.charAt(i);
			if (s > LAST_SYMBOL) {
				in.skipLiteral(s);
				i++;
				continue;
			}
			int run = runLength(mask, i);
			switch (s) {
			case HOUR:
				// A missing number reads as -1; clamping makes an absent field count as 0.
				hour = Math.max(0, in.digits(run));
				break;
			case MINUTE:
				minute = Math.max(0, in.digits(run));
				break;
			case SECOND:
				second = Math.max(0, in.digits(run));
				break;
			case MILLIS:
				millis = Math.max(0, in.digits(run));
				break;
			case AM_PM:
				marker = in.letters(run).toUpperCase();
				break;
			default:
				in.skip(run);
				break;
			}
			i += run;
		}
		if (in.failed)
			return INVALID_VALUE;
		// Only the marker's first letter counts: 12 AM becomes hour 0 and 1 PM hour 13. Without a
		// marker, hours are read as 24-hour.
		if (marker != null && marker.startsWith("P") && hour < 12)
			hour += 12;
		else if (marker != null && marker.startsWith("A") && hour == 12)
			hour = 0;
		// Hours, minutes and seconds are range-checked; milliseconds are not.
		if (hour > 23 || minute > 59 || second > 59)
			return INVALID_VALUE;
		int seconds = hour * 3600 + minute * 60 + second;
		return withMillis ? seconds * 1000 + millis : seconds;
	}

	// ------------------------------------------------------------------ numbers and logicals

	private static String numberToDisplay(String hex, Picture pic) {
		BcdDecimal num = new BcdDecimal(hex);
		if (pic != null)
			return num.format(pic);
		// Without a picture, integers show as plain digits. Other values go through a double, with
		// trailing zeros stripped and no exponent.
		if (num.isInt())
			return String.valueOf(num.toInt());
		return java.math.BigDecimal.valueOf(num.doubleValue()).stripTrailingZeros().toPlainString();
	}

	private static String logicalToDisplay(String value, Picture pic) {
		String text = toBoolean(value) ? "True" : "False";
		// With a picture, the word is cut or blank-padded to the filled length, e.g. "Fals" for 4.
		return pic == null ? text : fit(text, pic.getFilledLength(), ' ');
	}

	/**
	 * @return true for "1", "T", "True", "Y" and "Yes" in any case
	 */
	public static boolean toBoolean(String value) {
		if (value == null)
			return false;
		// Surrounding blanks are ignored; "1" is the only digit that counts as true.
		String v = value.trim();
		return v.equals("1") || v.equalsIgnoreCase("T") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("Y")
				|| v.equalsIgnoreCase("yes");
	}

	/**
	 * @param value
	 *           "x,y,width,height"
	 */
	public static Rect2 parseRect(String value) {
		// Missing parts stay 0 and extra parts are ignored; a part that is not an integer throws
		// NumberFormatException.
		String[] parts = value.split(",");
		int[] n = new int[4];
		for (int i = 0; i < n.length && i < parts.length; i++)
			n[i] = Integer.parseInt(parts[i].trim());
		return new Rect2(n[0], n[1], n[2], n[3]);
	}

	// ------------------------------------------------------------------ lists and ranges

	/**
	 * @return the item equal to the text (case and trailing blanks ignored), else the only item that starts
	 *         with it; null when none
	 */
	public String matchItem(ArrayList list, String text) {
		String exact = findItem(list, text);
		// A null list gives null; an exact match wins over any prefix match.
		if (exact != null || list == null)
			return exact;
		String key = text.trim().toLowerCase();
		String found = null;
		for (int i = 0; i < list.size(); i++) {
			String item = (String) list.get(i);
			// An empty text matches no prefix; a second prefix match makes the text ambiguous,
			// giving null.
			if (key.length() > 0 && item.trim().toLowerCase().startsWith(key)) {
				if (found != null)
					return null;
				found = item;
			}
		}
		return found;
	}

	/**
	 * @return the item equal to the text (case and trailing blanks ignored), null when none
	 */
	public String findItem(ArrayList items, String text) {
		if (items == null || text == null)
			return null;
		for (int i = 0; i < items.size(); i++) {
			String item = (String) items.get(i);
			if (item.trim().equalsIgnoreCase(text.trim()))
				return item;
		}
		return null;
	}

	/**
	 * @param range
	 *           low and high values in pairs
	 * @return the text when it lies within one of the pairs, null otherwise
	 */
	public String findInRange(ArrayList range, String text) {
		if (range == null || text == null)
			return null;
		String key = text.trim();
		// Items come in low/high pairs, and an odd last item is ignored. Bounds compare by string
		// order ignoring case, not by number. The untrimmed text is returned.
		for (int i = 0; i + 1 < range.size(); i += 2) {
			String low = ((String) range.get(i)).trim();
			String high = ((String) range.get(i + 1)).trim();
			if (key.compareToIgnoreCase(low) >= 0 && key.compareToIgnoreCase(high) <= 0)
				return text;
		}
		return null;
	}

	private static ArrayList splitList(String list) {
		ArrayList items = new ArrayList();
		// Items keep their blanks; the matching methods trim them.
		for (String item : list.split(","))
			items.add(item);
		return items;
	}

	// ------------------------------------------------------------------ helpers

	private static String maskOf(Picture pic) {
		String buffer = pic.getBufferText();
		// Only the filled part of the picture buffer holds symbols.
		return buffer.substring(0, Math.min(buffer.length(), pic.getFilledLength()));
	}

	private static int runLength(String mask, int from) {
		// A run is at least 1: the character at from plus its repeats.
		int end = from + 1;
		while (end < mask.length() && mask.charAt(end) == mask.charAt(from))
			end++;
		return end - from;
	}

	private static void appendDigits(StringBuilder out, int value, int width) {
		String digits = String.valueOf(value);
		for (int i = digits.length(); i < width; i++)
			out.append('0');
		// Pads with leading zeros up to width, or keeps only the last width digits: 7 in 2 gives
		// "07", and 2024 in 2 gives "24".
		out.append(digits.length() > width ? digits.substring(digits.length() - width) : digits);
	}

	private static String fit(String text, int length) {
		return fit(text, length, ' ');
	}

	private static String fit(String text, int length, char pad) {
		// The result is always exactly length characters: longer text is cut, shorter text is
		// padded on the right.
		if (text.length() >= length)
			return text.substring(0, length);
		StringBuilder sb = new StringBuilder(text);
		while (sb.length() < length)
			sb.append(pad);
		return sb.toString();
	}

	private static int toInt(String hex) {
		// A null internal value reads as 0: the empty date, or midnight.
		return hex == null ? 0 : new BcdDecimal(hex).toInt();
	}

	private static String toHex(int value) {
		BcdDecimal num = new BcdDecimal();
		num.setInt(value);
		return num.toHexString();
	}

	/**
	 * Reads the parts of a displayed date or time in the order of the picture: digits, names and literals,
	 * letting the user leave out leading zeros and separators.
	 */
	private static final class Reader {
		private final String text;
		private int pos;
		/**
		 * anyDigit means a number or month name was read; failed means the text cannot match the
		 * picture.
		 */
		boolean anyDigit;
		boolean failed;
		/**
		 * The digits read by the last digits call, used to spot a short year typed into a YYYY
		 * field.
		 */
		int lastCount;

		Reader(String text) {
			this.text = text;
		}

		private void skipBlanks() {
			// Only spaces are skipped, so a field may start after blanks.
			while (pos < text.length() && text.charAt(pos) == ' ')
				pos++;
		}

		/**
		 * @return the number of at most max digits, -1 when there is none
		 */
		int digits(int max) {
			skipBlanks();
			int value = 0;
			int count = 0;
			// Stops at max digits even when more follow, so "0102" under DDMM reads 01, then 02.
			while (count < max && pos < text.length() && Character.isDigit(text.charAt(pos))) {
				value = value * 10 + (text.charAt(pos++) - '0');
				count++;
			}
			lastCount = count;
			// No digit: a letter here refuses the text; anything else means the field was left
			// out.
			if (count == 0) {
				if (pos < text.length() && Character.isLetter(text.charAt(pos)))
					failed = true;
				return -1;
			}
			anyDigit = true;
			return value;
		}

		String letters(int max) {
			skipBlanks();
			int start = pos;
			while (pos - start < max && pos < text.length() && Character.isLetter(text.charAt(pos)))
				pos++;
			return text.substring(start, pos);
		}

		/**
		 * @return the 1 based index of the name the letters start, -1 when none
		 */
		int name(int max, String[] names) {
			String word = letters(max).toLowerCase();
			if (word.length() == 0)
				return -1;
			// The first name that the word starts wins: "ju" gives 6 (June), never July.
			for (int i = 0; i < names.length; i++)
				if (names[i].toLowerCase().startsWith(word)) {
					// In textToDate's empty check, a month name counts as date input.
					anyDigit = true;
					return i + 1;
				}
			failed = true;
			return -1;
		}

		/**
		 * Passes the literal, or any separator the user typed instead.
		 */
		void skipLiteral(char literal) {
			// Consumes at most one character. A letter or digit is left for the next field, so
			// separators may be omitted.
			if (pos < text.length() && (text.charAt(pos) == literal || !Character.isLetterOrDigit(text.charAt(pos))))
				pos++;
		}

		void skip(int count) {
			// Never moves past the end of the text.
			pos = Math.min(text.length(), pos + count);
		}
	}
}
