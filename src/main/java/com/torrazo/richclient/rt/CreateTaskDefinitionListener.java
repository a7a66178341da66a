/*
 * SAX handler that, on a taskDefinitionId element, builds a TaskKey from its three integer
 * attributes and hands it to the operation it was created for.
 */
package com.torrazo.richclient.rt;

import com.torrazo.unipaas.management.tasks.TaskKey;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * reads an operation's &lt;taskDefinitionId ctlIndex=".." programIsn=".." taskIsn=".."/&gt; into its task key
 */
class CreateTaskDefinitionListener extends DefaultHandler {
	private final Operation operation;

	CreateTaskDefinitionListener(Operation operation) {
		this.operation = operation;
	}

	/**
	 * An absent attribute counts as 0; a present one is trimmed and parsed, so non-numeric text
	 * throws out of the parse.
	 */
	private static int intOf(Attributes attributes, String name) {
		String value = attributes.getValue(name);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("taskDefinitionId"))
			operation.setTaskHandle(new TaskKey(intOf(attributes, "ctlIndex"), intOf(attributes, "programIsn"),
					intOf(attributes, "taskIsn")));
	}
}
