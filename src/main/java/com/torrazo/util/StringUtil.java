package com.torrazo.util;

import java.util.ArrayList;

/**
 * Text helpers shared by the record, form and command code.
 */
public final class StringUtil {
	private StringUtil() {
	}

	/** splits at every delimiter character, keeping empty tokens */
	public static String[] tokenize(String text, String delimiters) {
		// "a,,b" with "," gives ["a", "", "b"]. An empty text gives one empty token, and null
		// gives none.
		ArrayList<String> tokens = new ArrayList<String>();
		if (text == null)
			return new String[0];
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			if (delimiters.indexOf(text.charAt(i)) >= 0) {
				tokens.add(text.substring(start, i));
				start = i + 1;
			}
		}
		// The part after the last delimiter is always added, even when empty: "a," gives ["a",
		// ""].
		tokens.add(text.substring(start));
		return tokens.toArray(new String[tokens.size()]);
	}

	/** splits at every occurrence of the separator string, keeping empty tokens */
	public static String[] split(String text, String separator) {
		ArrayList<String> parts = new ArrayList<String>();
		if (text == null)
			return new String[0];
		int start = 0;
		int pos;
		while ((pos = text.indexOf(separator, start)) >= 0) {
			parts.add(text.substring(start, pos));
			// The search resumes after the whole separator, so matches never overlap: "a--b" split
			// at "--" gives ["a", "b"].
			start = pos + separator.length();
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static String trimEnd(String s) {
		if (s == null)
			return null;
		int end = s.length();
		// Character.isWhitespace covers tabs and line ends but not the no-break space.
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1)))
			end--;
		return s.substring(0, end);
	}

	public static String rtrim(String s) {
		return trimEnd(s);
	}

	public static String trimStart(String s) {
		if (s == null)
			return null;
		int start = 0;
		while (start < s.length() && Character.isWhitespace(s.charAt(start)))
			start++;
		return s.substring(start);
	}

	/** trims both ends; the form in which labels and values are compared */
	public static String normalize(String s) {
		// null becomes "", so compared values never need a null check; normalizeId keeps null
		// instead.
		return s == null ? "" : s.trim();
	}

	public static String normalizeId(String id) {
		return id == null ? null : id.trim();
	}

	/** drops trailing blanks and NUL characters */
	public static String clean(String s) {
		if (s == null)
			return null;
		int end = s.length();
		// Only blanks and NUL are dropped, not tabs or line ends: "ab \0 " gives "ab".
		while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == '\0'))
			end--;
		return s.substring(0, end);
	}

	public static String truncate(String s, int length) {
		// A negative length returns the text unchanged rather than cutting it.
		if (s == null || length < 0 || s.length() <= length)
			return s;
		return s.substring(0, length);
	}

	/** pads with blanks or cuts to exactly size characters */
	public static String fitToSize(String s, int size) {
		// Pad first, then cut: "abc" at 5 gives "abc  ", "abcdef" at 5 gives "abcde", and null
		// gives 5 blanks.
		return truncate(pad(s, size, ' '), size);
	}

	public static String pad(String s, int length, char padChar) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while (sb.length() < length)
			sb.append(padChar);
		return sb.toString();
	}

	public static String padString(String s, int length, char padChar) {
		return pad(s, length, padChar);
	}

	public static String fillToLength(String s, int length, char padChar) {
		return pad(s, length, padChar);
	}

	public static String replaceString(String s, String from, String to) {
		// An empty from returns s unchanged; String.replace would insert to between every
		// character.
		return (s == null || from.length() == 0) ? s : s.replace(from, to);
	}

	/** replaces each from[i] by to[i], left to right in one pass */
	public static String replaceStrings(String s, String[] from, String[] to) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		outer:
		while (i < s.length()) {
			// The first matching entry wins, so a longer key must come before its prefix. Replaced
			// text is never searched again.
			for (int k = 0; k < from.length; k++) {
				if (from[k].length() > 0 && s.startsWith(from[k], i)) {
					sb.append(to[k]);
					i += from[k].length();
					continue outer;
				}
			}
			sb.append(s.charAt(i++));
		}
		return sb.toString();
	}

	public static String replaceTokens(String s, String[] from, String[] to) {
		return replaceStrings(s, from, to);
	}

	public static String searchAndReplace(String s, String[] from, String[] to) {
		return replaceStrings(s, from, to);
	}

	/** replaces the occurrence-th (1-based) occurrence of token */
	public static String replaceOccurrence(String s, String token, int occurrence, String replacement) {
		// Each search starts one past the previous hit, so overlapping matches count: "aaa" holds
		// "aa" twice.
		int pos = -1;
		for (int n = 0; n < occurrence; n++) {
			pos = s.indexOf(token, pos + 1);
			// If there are fewer occurrences than asked for, s comes back unchanged.
			if (pos < 0)
				return s;
		}
		return s.substring(0, pos) + replacement + s.substring(pos + token.length());
	}

	public static StringBuilder reverse(StringBuilder sb) {
		// Reverses the builder in place and returns that same builder.
		return sb.reverse();
	}

	/** removes white space from both ends */
	public static String strip(String s) {
		return s == null ? null : s.trim();
	}

	/** removes the given characters from both ends */
	public static String strip(String s, String chars) {
		if (s == null)
			return null;
		int start = 0;
		int end = s.length();
		// "--a-b--" with "-" gives "a-b"; inner characters stay.
		while (start < end && chars.indexOf(s.charAt(start)) >= 0)
			start++;
		while (end > start && chars.indexOf(s.charAt(end - 1)) >= 0)
			end--;
		return s.substring(start, end);
	}

	/** removes every occurrence of c */
	public static String removeChar(String s, char c) {
		if (s == null || s.indexOf(c) < 0)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c)
				sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	public static String stripChar(String s, char c) {
		return removeChar(s, c);
	}

	/** every character as a hexadecimal number of the given number of digits */
	public static String toHexDump(String s, int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// Shorter codes get leading zeros and longer ones keep only their low digits: 'A' is
			// "0041" at 4 digits and "1" at 1 digit.
			String hex = Integer.toHexString(s.charAt(i)).toUpperCase();
			for (int k = hex.length(); k < digits; k++)
				sb.append('0');
			sb.append(hex.length() > digits ? hex.substring(hex.length() - digits) : hex);
		}
		return sb.toString();
	}

	public static String encodeData(String s, int digits) {
		return toHexDump(s, digits);
	}

	/** NUL characters end a string on the server: they travel as blanks */
	public static String prepareForTransfer(String s) {
		return s == null ? null : s.replace('\0', ' ');
	}

	/** line ends become CR LF (2) or LF (1) */
	public static String wrapLines(String s, int lineEndLength) {
		if (s == null)
			return null;
		// CR LF is replaced first so it becomes one LF, not two; lone CRs then become LF.
		String unified = s.replace("\r\n", "\n").replace('\r', '\n');
		// Any lineEndLength other than 2 gives LF.
		return lineEndLength == 2 ? unified.replace("\n", "\r\n") : unified;
	}

	/** the text of a multi-line edit as the view holds it: CR LF and CR become LF */
	public static String convertMultilineText(String s) {
		return wrapLines(s, 1);
	}
}
