package com.torrazo.util.Xml;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A reader over the text of a server response: a current position, the next tag from it, substrings
 * from it and moves past tags and elements. push/pop keep a reader's text and position while another
 * response is read.
 */
public class XmlReader extends XmlParser {
	private String xml;
	private int currIndex;
	/**
	 * LIFO: each pop restores the most recent push.
	 */
	private final Deque<Object[]> saved = new ArrayDeque<Object[]>();

	public XmlReader() {
		this(null);
	}

	public XmlReader(String xml) {
		setXmlData(xml);
	}

	// ---- the text ----
	public String getXmlData() {
		return xml;
	}

	public String getXMLdata() {
		return xml;
	}

	public String getSource() {
		return xml;
	}

	public String getText() {
		return xml;
	}

	public String getXmlBuffer() {
		return xml;
	}

	public void setXmlData(String xml) {
		this.xml = xml;
		// A new text always starts reading at position 0.
		this.currIndex = 0;
	}

	public void push() {
		saved.push(new Object[] { xml, Integer.valueOf(currIndex) });
	}

	public void pop() {
		// A pop with no matching push throws NoSuchElementException.
		Object[] state = saved.pop();
		xml = (String) state[0];
		currIndex = ((Integer) state[1]).intValue();
	}

	// ---- the position ----
	public int getCurrIndex() {
		return currIndex;
	}

	public int getCurrentIndex() {
		return currIndex;
	}

	public int getPosition() {
		return currIndex;
	}

	public void setCurrIndex(int index) {
		currIndex = index;
	}

	public void setCurrentIndex(int index) {
		currIndex = index;
	}

	public void setPosition(int index) {
		currIndex = index;
	}

	/** moves the position forward by count characters */
	public void addToCurrIndex(int count) {
		// There is no bounds check. Past the end of the text, substrings come back as "" and tag
		// lookups as null.
		currIndex += count;
	}

	public void add2CurrIndex(int count) {
		currIndex += count;
	}

	public void addToCurrentIndex(int count) {
		currIndex += count;
	}

	public void advanceIndex(int count) {
		currIndex += count;
	}

	public void advance(int count) {
		currIndex += count;
	}

	public void skipTo(int count) {
		// Adds count to the position, like addToCurrIndex; it doesn't set it.
		currIndex += count;
	}

	public void setMark(int count) {
		// Adds count to the position, like addToCurrIndex; it doesn't set it.
		currIndex += count;
	}

	public void setCurrIndex2EndOfTag(int count) {
		// Adds count to the position. The no-argument overload searches for '>' instead.
		currIndex += count;
	}

	// ---- substrings from the position ----
	/** the text from the position up to end (exclusive) */
	public String getXmlSubstring(int end) {
		// getXmlSubstring(currIndex + 5) gives at most five characters, and fewer near the end of
		// the text.
		if (xml == null || end <= currIndex)
			return "";
		return xml.substring(currIndex, Math.min(end, xml.length()));
	}

	public String getXMLsubstring(int end) {
		return getXmlSubstring(end);
	}

	public String getSubstringTo(int end) {
		return getXmlSubstring(end);
	}

	public String getSubstring(int end) {
		return getXmlSubstring(end);
	}

	public String textFrom(int end) {
		return getXmlSubstring(end);
	}

	public String readToIndex(int end) {
		return getXmlSubstring(end);
	}

	// ---- tags ----
	/**
	 * Moves to the next '&lt;' from the position and returns the name of that tag ("/name" for an end tag);
	 * null when no tag follows.
	 */
	public String getNextTag() {
		if (xml == null)
			return null;
		int start = xml.indexOf('<', currIndex);
		if (start < 0)
			return null;
		// The position stops on the '<', not after the tag, so repeated calls return the same tag
		// until something moves past it.
		currIndex = start;
		// "</row>" gives "/row", and "<row a=\"1\">" gives "row".
		return tagNameAt(start);
	}

	public String nextTag() {
		return getNextTag();
	}

	/** the name of the next tag, without moving */
	public String getName() {
		if (xml == null)
			return null;
		int start = xml.indexOf('<', currIndex);
		return start < 0 ? null : tagNameAt(start);
	}

	/** the whole next element, without moving */
	public String getValue() {
		if (xml == null)
			return null;
		int start = xml.indexOf('<', currIndex);
		if (start < 0)
			return null;
		return xml.substring(start, elementEnd(start));
	}

	private String tagNameAt(int start) {
		int i = start + 1;
		if (i < xml.length() && xml.charAt(i) == '/')
			i++;
		while (i < xml.length()) {
			char c = xml.charAt(i);
			// '/' stops the name, so "<br/>" gives "br". A comment gives "!--" and "<?xml" gives
			// "?xml".
			if (Character.isWhitespace(c) || c == '>' || c == '/')
				break;
			i++;
		}
		return xml.substring(start + 1, i);
	}

	/** moves past the '>' that ends the tag at or after the position */
	@Override
	public void setCurrIndex2EndOfTag() {
		if (xml == null)
			return;
		int end = xml.indexOf('>', currIndex);
		// If no '>' is left, the position goes to the end of the text.
		currIndex = (end < 0) ? xml.length() : end + 1;
	}

	public void setCurrIndexToEndOfTag() {
		setCurrIndex2EndOfTag();
	}

	public void moveToEndOfTag() {
		setCurrIndex2EndOfTag();
	}

	public void skipToEndOfTag() {
		setCurrIndex2EndOfTag();
	}

	public void skipCurrentTag() {
		setCurrIndex2EndOfTag();
	}

	public void skipElement() {
		// Moves past the current tag only, not the whole element; readElementXml skips the whole
		// element.
		setCurrIndex2EndOfTag();
	}

	// ---- elements ----
	@Override
	public String readToEndOfCurrentElement() {
		if (xml == null)
			return null;
		if (isStartTagAt(currIndex))
			return readElementXml();
		// depth counts child elements opened since the position. An end tag met at depth 0 belongs
		// to the enclosing element.
		int depth = 0;
		int pos = currIndex;
		while (true) {
			int lt = xml.indexOf('<', pos);
			if (lt < 0) {
				// If no end tag follows, the rest of the text is returned and the position goes to
				// the end.
				String rest = xml.substring(currIndex);
				currIndex = xml.length();
				return rest;
			}
			if (xml.startsWith("</", lt)) {
				if (depth == 0) {
					String text = xml.substring(currIndex, lt);
					// The position stays on the end tag; getCurrentValue moves past it afterwards.
					currIndex = lt;
					return text;
				}
				depth--;
				pos = tagEnd(lt);
			} else {
				int end = tagEnd(lt);
				// Self-closing tags, comments, CDATA and <?...?> leave the depth unchanged.
				if (isStartTagAt(lt) && !xml.startsWith("/>", end - 2))
					depth++;
				pos = end;
			}
		}
	}

	/**
	 * The value of the element whose start tag is at or after the position: its "val" attribute when it has
	 * one, else its text ("" for an empty element), unescaped; the position moves past the element.
	 */
	public String getCurrentValue() {
		if (xml == null)
			return null;
		int start = xml.indexOf('<', currIndex);
		if (start < 0)
			return null;
		int tagEnd = tagEnd(start);
		// A tag ending in "/>" has no text and no end tag to skip.
		boolean empty = xml.startsWith("/>", tagEnd - 2);
		String name = tagNameAt(start);
		// The attribute text starts right after the name and is split at quotes into name/value
		// pairs.
		java.util.ArrayList<String> attributes = getTokens(xml.substring(start + 1 + name.length(), tagEnd), "\"");
		currIndex = tagEnd;
		String value = empty ? "" : readToEndOfCurrentElement();
		if (!empty)
			setCurrIndex2EndOfTag();
		for (int i = 0; i + 1 < attributes.size(); i += 2) {
			// val wins over the text: <x val="1">2</x> gives "1". Attribute names are compared
			// case-sensitively.
			if (attributes.get(i).equals("val"))
				return unescape(attributes.get(i + 1));
		}
		return unescape(value);
	}

	/** the whole element that starts at the next tag; the position moves past it */
	public String readElementXml() {
		if (xml == null)
			return null;
		int start = xml.indexOf('<', currIndex);
		if (start < 0)
			return null;
		int end = elementEnd(start);
		currIndex = end;
		return xml.substring(start, end);
	}

	public String nextValue() {
		return readElementXml();
	}

	private boolean isStartTagAt(int pos) {
		// A '<' as the last character is not a start tag, and neither are "</", "<!" or "<?".
		if (pos >= xml.length() - 1 || xml.charAt(pos) != '<')
			return false;
		char c = xml.charAt(pos + 1);
		return c != '/' && c != '!' && c != '?';
	}

	/** the index after the markup that starts at lt */
	private int tagEnd(int lt) {
		// Comments and CDATA end at their own closers, so a '>' inside them doesn't end the
		// markup.
		String closer = xml.startsWith("<!--", lt) ? "-->" : xml.startsWith("<![CDATA[", lt) ? "]]>" : ">";
		int end = xml.indexOf(closer, lt + 1);
		// Unclosed markup runs to the end of the text.
		return end < 0 ? xml.length() : end + closer.length();
	}

	/** the index after the end tag of the element whose start tag is at start */
	private int elementEnd(int start) {
		int depth = 0;
		int pos = start;
		while (pos < xml.length()) {
			int lt = xml.indexOf('<', pos);
			if (lt < 0)
				return xml.length();
			int end = tagEnd(lt);
			if (xml.startsWith("</", lt)) {
				// depth counts the elements open since start. The end tag that brings it back to 0
				// closes the element.
				depth--;
			} else if (isStartTagAt(lt) && !xml.startsWith("/>", end - 2)) {
				depth++;
			}
			// An empty element at start, such as <x/>, ends at its own tag because depth stays 0.
			// Comments and CDATA never end the search.
			if (depth <= 0 && lt >= start && (isStartTagAt(lt) || xml.startsWith("</", lt)))
				return end;
			pos = end;
		}
		return xml.length();
	}
}
