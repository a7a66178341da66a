package com.torrazo.richclient.serverinnerclasses;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The attributes of the first element of a short XML answer, unescaped.
 */
final class XmlAttributes {
	private static final Pattern ATTRIBUTE = Pattern.compile("([A-Za-z_][\\w.-]*)\\s*=\\s*\"([^\"]*)\"");

	private XmlAttributes() {
	}

	/** The attributes of the element that starts with the given tag. */
	static Map<String, String> of(String xml, String tag) {
		Map<String, String> attributes = new HashMap<String, String>();
		int start = xml.indexOf("<" + tag);
		if (start == -1) {
			return attributes;
		}
		int end = xml.indexOf('>', start);
		// Without a closing '>' the rest of the text is scanned.
		Matcher m = ATTRIBUTE.matcher(xml.substring(start + tag.length() + 1, end == -1 ? xml.length() : end));
		while (m.find()) {
			// A repeated attribute keeps its last value.
			attributes.put(m.group(1), unescape(m.group(2)));
		}
		return attributes;
	}

	static String unescape(String text) {
		// &amp; goes last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
