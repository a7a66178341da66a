package com.torrazo.unipaas.management.tasks;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the taskDefinitionId element of an operation; the listener (a SAX handler) fills the operation's task key.
 */
public class TaskDefinitionIdParser extends SaxXmlParser {

	/**
	 * All the parsing is SaxXmlParser.parse; the listener receives the elements.
	 */
	public TaskDefinitionIdParser(DefaultHandler listener) {
		super(listener);
	}
}
