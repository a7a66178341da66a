package com.prirara.java.elemnts;

import java.io.UnsupportedEncodingException;

/**
 * String helpers in the form the server's protocol code reads them (C#-like trims, hex numbers).
 */
public final class StringHelper {
	private StringHelper() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String s) {
		return isNullOrEmpty(s);
	}

	/** null, empty or white space only */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean startsWith(String s, String prefix) {
		return s != null && prefix != null && s.startsWith(prefix);
	}

	/**
	 * null sorts before any string and equals only null.
	 */
	public static int compare(String a, String b) {
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareTo(b);
	}

	public static int parseInt(String s, int radix) {
		return Integer.parseInt(s.trim(), radix);
	}

	/** the number its leading digits (after blanks and a sign) make; 0 when it starts with none */
	public static int toInt(String s, int radix) {
		int i = 0;
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
		int start = i;
		if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+'))
			i++;
		int digitsStart = i;
		while (i < s.length() && Character.digit(s.charAt(i), radix) >= 0)
			i++;
		// For example, " -12ab" gives -12, while "-" or "x" gives 0; too many digits for an int
		// throw NumberFormatException.
		return i == digitsStart ? 0 : Integer.parseInt(s.substring(start, i), radix);
	}

	public static String intToString(int value, int radix) {
		return Integer.toString(value, radix);
	}

	/**
	 * Gives -1 for a character that is not a hex digit.
	 */
	public static int hexCharToInt(char c) {
		return Character.digit(c, 16);
	}

	/** trims the given characters from both ends; no characters trims white space */
	public static String trim(String s, Character[] chars) {
		return trimEnd(trimStart(s, chars), chars);
	}

	public static String trimStart(String s, Character[] chars) {
		// null gives null, as in trimEnd.
		if (s == null)
			return null;
		int start = 0;
		while (start < s.length() && isTrimmed(s.charAt(start), chars))
			start++;
		return s.substring(start);
	}

	public static String trimEnd(String s, Character[] chars) {
		if (s == null)
			return null;
		int end = s.length();
		while (end > 0 && isTrimmed(s.charAt(end - 1), chars))
			end--;
		return s.substring(0, end);
	}

	private static boolean isTrimmed(char c, Character[] chars) {
		// A null or empty set trims what Character.isWhitespace accepts, which is not the same set
		// String.trim removes.
		if (chars == null || chars.length == 0)
			return Character.isWhitespace(c);
		for (Character t : chars) {
			// Null entries in the set are skipped.
			if (t != null && t.charValue() == c)
				return true;
		}
		return false;
	}

	/** pads with the given character up to the given length (a longer text is kept) */
	public static String padString(String s, int length, char padChar) {
		// null is padded as empty text, so a null input still yields a string of the given length.
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while (sb.length() < length)
			sb.append(padChar);
		return sb.toString();
	}

	public static String padTo(String s, int length, char padChar) {
		return padString(s, length, padChar);
	}

	/** inserts text at index */
	public static String replaceFrom(String s, int index, String text) {
		// index must lie within 0 to length, or substring throws.
		return s.substring(0, index) + text + s.substring(index);
	}

	/**
	 * Reads one line of UTF-8 text from bytes[start..end); the index after its line end goes to next.value.
	 */
	public static String readString(byte[] bytes, int start, int end, ValueHolder next) {
		// A negative start, or nothing to read, gives null, and next points at end.
		if (start < 0 || start >= end) {
			next.value = Integer.valueOf(end);
			return null;
		}
		int pos = start;
		while (pos < end && bytes[pos] != '\n')
			pos++;
		int textEnd = pos;
		// A CR before the LF is dropped, so CRLF and LF lines read the same.
		if (textEnd > start && bytes[textEnd - 1] == '\r')
			textEnd--;
		// next is set past the LF; a line without one ran to end.
		next.value = Integer.valueOf(pos < end ? pos + 1 : end);
		try {
			return new String(bytes, start, textEnd - start, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this platform-charset fallback is not expected to
			// run.
			return new String(bytes, start, textEnd - start);
		}
	}
}
