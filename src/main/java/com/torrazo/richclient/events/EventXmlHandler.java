/*
 * Fills the given event from a SAX parse. A taskDefinitionId element builds a TaskKey from its
 * attributes and sets it as the event's task. An event element, matched in any case, passes each
 * of its attributes to applyAttribute.
 */
package com.torrazo.richclient.events;

import com.torrazo.unipaas.management.tasks.TaskKey;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills an event from its xml text: the event element's attributes and the task definition it belongs to.
 */
public class EventXmlHandler extends DefaultHandler {

	private final Event event;

	public EventXmlHandler(Event event) {
		this.event = event;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A parser that is not namespace aware gives an empty localName, so qName is used instead.
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if ("taskDefinitionId".equals(name)) {
			TaskKey key = new TaskKey();
			// ctlIndex is read only when ctl_idx is absent; a missing attribute leaves that part
			// of the key unset.
			String value = attributes.getValue("ctl_idx") != null ? attributes.getValue("ctl_idx") : attributes.getValue("ctlIndex");
			if (value != null)
				key.setIndex(Integer.parseInt(value));
			value = attributes.getValue("programIsn");
			if (value != null)
				key.setProgramIsn(Integer.parseInt(value));
			value = attributes.getValue("taskIsn");
			if (value != null)
				key.setTaskIsn(Integer.parseInt(value));
			event.setTask(key);
		} else if ("event".equalsIgnoreCase(name)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				applyAttribute(attributes.getQName(i), attributes.getValue(i));
			}
		}
	}

	private void applyAttribute(String name, String value) {
		// Attribute names are matched exactly, case included; unknown names are ignored.
		if (name.equals("eventtype")) {
			event.eventType = value.charAt(0);
		} else if (name.equals("internalevent")) {
			event.internalCode = Integer.parseInt(value.trim());
		} else if (name.equals("seconds")) {
			event.seconds = Integer.parseInt(value.trim());
		} else if (name.equals("force_exit")) {
			// A character that no ForceExit code matches gives NONE.
			event.forceExit = ForceExit.fromChar(value.charAt(0));
		} else if (name.equals("public_name")) {
			event.publicName = value;
		} else if (name.equals("name")) {
			event.setEventName(value);
		}
	}
}
