package com.torrazo.unipaas.env;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * an environment table that the server sends as a file (colors, fonts...) and the client registers by its id
 */
public abstract class EnvTable {
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	private final int id;

	protected EnvTable(int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	/**
	 * changes the entry at the given position by two masks
	 * 
	 * @return false when there is no such entry
	 */
	public abstract boolean update(int position, int mask1, int mask2);

	/**
	 * reads the elements named tag of a table file, each as its attributes
	 */
	protected static ArrayList<Map<String, String>> readEntries(byte[] data, String tag) throws UnsupportedEncodingException {
		ArrayList<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		// Table files are decoded as UTF-8.
		String text = new String(data, "UTF-8");
		int pos = 0;
		// Attributes are read from just after the tag name up to the first '>'; scanning resumes
		// there.
		while ((pos = text.indexOf("<" + tag, pos)) >= 0) {
			int end = text.indexOf('>', pos);
			// An unclosed element ends the scan; entries read before it are kept.
			if (end < 0)
				break;
			Map<String, String> attributes = new HashMap<String, String>();
			Matcher m = ATTRIBUTE.matcher(text.substring(pos + tag.length() + 1, end));
			while (m.find())
				attributes.put(m.group(1), m.group(2));
			entries.add(attributes);
			pos = end;
		}
		return entries;
	}

	protected static int intOf(Map<String, String> entry, String name, int defaultValue) {
		String value = entry.get(name);
		// Missing or empty gives the default; other text is trimmed and must be a decimal int,
		// else NumberFormatException is thrown.
		return (value == null || value.length() == 0) ? defaultValue : Integer.parseInt(value.trim());
	}
}
