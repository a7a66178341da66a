package com.torrazo.richclient.util;

/** what the parser does with a tag an element has read */
public enum ParseAction {
	/**
	 * Returned by AttributeParser.parse for the tag it has just read.
	 */
	DELETE,
	TOUPPER
}
