package com.torrazo.unipaas.util;

import com.torrazo.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the assemblies section of a task: the name of every &lt;assembly&gt; element. The client runs no
 * assemblies; the names are kept for the log.
 */
public class AssemblyHandler extends DefaultHandler {
	private final List<String> names = new ArrayList<String>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// qName is compared ignoring case, so any case of "assembly" counts.
		if ("assembly".equalsIgnoreCase(qName)) {
			String name = attributes.getValue("name");
			// An assembly without a name attribute is kept as "", so the log still lists it.
			names.add(name != null ? name : "");
		}
	}

	@Override
	public void endDocument() {
		// Logged once, at the end of the document; a parse that fails before then logs nothing.
		Logger.getInstance().writeDevToLog("Assemblies of the task (not run by this client): " + names);
	}
}
