/*
 * Fills the property's task key from each "taskDefinitionId" element of a SAX parse, setting its
 * index and program isn from the ctl_idx and programIsn attributes.
 */
package com.torrazo.richclient.gui;

import com.torrazo.unipaas.management.tasks.TaskKey;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the "taskDefinitionId" element of a property into the task definition of the property.
 */
public class ManagedTaskListener extends DefaultHandler {
	private final Property property;

	public ManagedTaskListener(Property property) {
		this.property = property;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A parser that is not namespace aware reports an empty local name, so the qualified name
		// is used then.
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if (!"taskDefinitionId".equals(name))
			return;
		TaskKey key = property.getTaskDefinition();
		// The key is created only once; later elements update it, and an absent attribute keeps
		// the earlier value.
		if (key == null) {
			key = new TaskKey();
			property.setTaskDefinition(key);
		}
		String index = attributes.getValue("ctl_idx");
		// A value that is not a whole number makes parseInt throw NumberFormatException.
		if (index != null)
			key.setIndex(Integer.parseInt(index));
		String isn = attributes.getValue("programIsn");
		if (isn != null)
			key.setProgramIsn(Integer.parseInt(isn));
	}
}
