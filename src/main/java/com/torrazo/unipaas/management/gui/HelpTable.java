package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.ClientManager;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The status bar help texts of a task, read from its "helptable" section.
 */
public class HelpTable {
	/**
	 * Matches opening elements only: a closing tag starts with '/', which \w does not match.
	 */
	private static final Pattern ELEMENT = Pattern.compile("<(\\w+)([^>]*)>");
	private static final Pattern TEXT_ATTR = Pattern.compile("\\b(?:text|val)=\"([^\"]*)\"");
	private static final String END_TAG = "/helptable";

	private final ArrayList entries = new ArrayList();

	/**
	 * Reads the entries from the current position of the xml parser up to the end of the section; each
	 * element gives an entry, its "text" (or "val") attribute the help text.
	 */
	public void fillData() {
		XmlReader parser = ClientManager.getXmlParser();
		String xml = parser.getXmlData();
		int start = parser.getCurrentIndex();
		// The section ends at the first "/helptable" after the current position; when there is
		// none, the rest of the data is read.
		int end = xml.indexOf(END_TAG, start);
		if (end == -1)
			end = xml.length();
		Matcher element = ELEMENT.matcher(xml.substring(start, end));
		while (element.find()) {
			// The section's own opening element gives no entry.
			if (element.group(1).equals("helptable"))
				continue;
			Matcher text = TEXT_ATTR.matcher(element.group(2));
			// An element with neither attribute still takes an index, with empty text, so later
			// entries keep their positions.
			entries.add(new StatusEntry(text.find() ? XmlReader.unescape(text.group(1)) : ""));
		}
		// The parser moves past the end tag only when one was found; otherwise its position is
		// left as it was.
		if (end < xml.length()) {
			parser.setCurrentIndex(end);
			parser.moveToEndOfTag();
		}
	}

	/**
	 * @return the entry, null when there is none at the index
	 */
	public StatusEntry getEntry(int index) {
		// An index out of range gives null rather than throwing.
		return index >= 0 && index < entries.size() ? (StatusEntry) entries.get(index) : null;
	}
}
