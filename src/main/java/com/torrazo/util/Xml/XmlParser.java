package com.torrazo.util.Xml;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The reading of the server's XML: values of attributes (numbers, flags, escaped text), the splitting of
 * a tag's attribute text into name/value pairs, and the moves that every reader offers.
 * XmlReader is the reader over a text.
 */
public abstract class XmlParser {

	/** moves past the end ('>') of the tag at or after the current position */
	public abstract void setCurrIndex2EndOfTag();

	/**
	 * At a start tag: the whole element, the position moves past it. Inside an element: its text up to
	 * its end tag, the position moves to that end tag.
	 */
	public abstract String readToEndOfCurrentElement();

	// ---- attribute values ----
	/** an integer attribute; 0 when empty or not a number */
	public static int getInt(String value) {
		if (value == null)
			return 0;
		String s = value.trim();
		// " +12 " gives 12. "12a", "" and out-of-range numbers give 0.
		if (s.startsWith("+"))
			s = s.substring(1);
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int toInt(String value) {
		return getInt(value);
	}

	public static int parseInt(String value) {
		return getInt(value);
	}

	/** a flag attribute: "1", "Y", "T" and "true" are true */
	public static boolean getBoolean(String value) {
		if (value == null)
			return false;
		String s = value.trim();
		// Case is ignored except for "1", which must match exactly. "0", "N", "yes" and any other
		// text are false.
		return s.equals("1") || s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("T") || s.equalsIgnoreCase("true");
	}

	public static boolean toBoolean(String value) {
		return getBoolean(value);
	}

	public static boolean getBool(String value) {
		return getBoolean(value);
	}

	public static boolean parseBool(String value) {
		return getBoolean(value);
	}

	public static boolean parseBoolean(String value) {
		return getBoolean(value);
	}

	/** replaces the XML entities (named and numeric) by their characters */
	public static String unescape(String text) {
		if (text == null || text.indexOf('&') < 0)
			return text;
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = (c == '&') ? text.indexOf(';', i) : -1;
			// An entity needs a name and at most 9 characters before ';'. Otherwise the '&' is
			// kept as literal text, as in "&;".
			if (semi > i + 1 && semi - i <= 10) {
				String entity = text.substring(i + 1, semi);
				int ch = -1;
				if (entity.equals("amp"))
					ch = '&';
				else if (entity.equals("lt"))
					ch = '<';
				else if (entity.equals("gt"))
					ch = '>';
				else if (entity.equals("quot"))
					ch = '"';
				else if (entity.equals("apos"))
					ch = '\'';
				else if (entity.startsWith("#x") || entity.startsWith("#X"))
					ch = parseCode(entity.substring(2), 16);
				else if (entity.startsWith("#"))
					ch = parseCode(entity.substring(1), 10);
				// An unknown name such as "&nbsp;" keeps its '&' and scanning resumes at the next
				// character, so the whole entity stays literal.
				if (ch >= 0) {
					// "&#65;" and "&#x41;" both give 'A'. Codes above 0xFFFF become a surrogate
					// pair.
					sb.appendCodePoint(ch);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static int parseCode(String digits, int radix) {
		try {
			return Integer.parseInt(digits, radix);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** escapes the characters that XML text and attribute values can't hold as they are */
	public static String escape(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// '&' must be escaped too, so that unescape gives the original text back.
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---- tokens ----
	/**
	 * Splits text at the delimiter characters. With a quote among them, the text is a tag's attribute text
	 * (name="value" ...): the result holds name, value, name, value ... with the names trimmed and without
	 * their '='; empty values are kept. Otherwise the non-empty tokens are returned.
	 */
	public static ArrayList<String> getTokens(String text, String delimiters) {
		ArrayList<String> tokens = new ArrayList<String>();
		if (text == null)
			return tokens;
		// A quote delimiter switches to pairs: ' a="1" b=""' with "\"" gives [a, 1, b, ""].
		if (delimiters.indexOf('"') >= 0) {
			ArrayList<String> parts = new ArrayList<String>();
			int start = 0;
			for (int i = 0; i < text.length(); i++) {
				if (delimiters.indexOf(text.charAt(i)) >= 0) {
					parts.add(text.substring(start, i));
					start = i + 1;
				}
			}
			// the text after the last quote is the end of the tag: no pair
			for (int i = 0; i + 1 < parts.size(); i += 2) {
				String name = parts.get(i).trim();
				// A name without '=' is kept as it is, and blanks before the '=' are trimmed too.
				if (name.endsWith("="))
					name = name.substring(0, name.length() - 1).trim();
				tokens.add(name);
				tokens.add(parts.get(i + 1));
			}
		} else {
			// StringTokenizer drops empty tokens: "a,,b" with "," gives [a, b].
			StringTokenizer st = new StringTokenizer(text, delimiters);
			while (st.hasMoreTokens())
				tokens.add(st.nextToken());
		}
		return tokens;
	}

	public static ArrayList<String> tokenize(String text, String delimiters) {
		return getTokens(text, delimiters);
	}

	public static ArrayList<String> split(String text, String delimiters) {
		return getTokens(text, delimiters);
	}

	public static ArrayList<String> extractValue(String text, String delimiters) {
		return getTokens(text, delimiters);
	}

	/**
	 * The value that follows in source (leading '=' and the delimiter skipped) up to the delimiter.
	 */
	public static String readUntil(String source, String delimiter) {
		int start = 0;
		// Leading '=' and blanks are skipped, then one delimiter: '= "x" y' with "\"" gives x.
		while (start < source.length() && (source.charAt(start) == '=' || Character.isWhitespace(source.charAt(start))))
			start++;
		if (source.startsWith(delimiter, start))
			start += delimiter.length();
		int end = source.indexOf(delimiter, start);
		// With no closing delimiter, the rest of source is returned.
		return end < 0 ? source.substring(start) : source.substring(start, end);
	}

	/**
	 * The text of a document from the first start tag of the first element through the end tag of the
	 * last: extractElement(xml, "dataview", "eventsqueue") is everything from &lt;dataview to &lt;/eventsqueue&gt;
	 * (or to the end of an empty &lt;eventsqueue/&gt;). An element that isn't there yields "".
	 */
	public static String extractElement(String xml, String firstElement, String lastElement) {
		if (xml == null)
			return "";
		int start = xml.indexOf("<" + firstElement);
		if (start < 0)
			return "";
		String endTag = "</" + lastElement + ">";
		// The last end tag is used, so repeated or nested elements with that name are all
		// included.
		int end = xml.lastIndexOf(endTag);
		// An end tag that lies before the first element doesn't count; the empty-element form is
		// tried instead.
		if (end >= start)
			return xml.substring(start, end + endTag.length());
		// the last element may be an empty one: <name .../>
		int last = xml.lastIndexOf("<" + lastElement);
		// The result ends at the first "/>" after the last '<name'; it is "" when there is none.
		int close = last < start ? -1 : xml.indexOf("/>", last);
		return close < 0 ? "" : xml.substring(start, close + 2);
	}
}
