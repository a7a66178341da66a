package com.torrazo.unipaas.management.tasks;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the task definition a property points at; the listener (a SAX handler) fills the property's task key.
 */
public class TaskXmlParser extends SaxXmlParser {

	public TaskXmlParser(DefaultHandler listener) {
		super(listener);
	}

	/**
	 * Same as parse: bad xml raises IllegalArgumentException.
	 */
	public void parseBytes(byte[] xml) {
		parse(xml);
	}
}
