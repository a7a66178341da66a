package com.torrazo.richclient.util;

import com.torrazo.util.Xml.XmlReader;

/** an element that reads its attributes from the tag the reader is on */
public interface AttributeParser {
	/**
	 * Reads the tag the reader is on; the result tells the parser what to do with that tag.
	 */
	ParseAction parse(String tagName, XmlReader xmlReader);

	/** the attribute written back as XML */
	String serialize();
}
