package com.torrazo.richclient.rt;

import com.torrazo.util.Xml.XmlReader;
import com.torrazo.richclient.data.DataRecord;
import com.torrazo.richclient.tasks.ClientTask;

/**
 * a link known by its name (the names are sent back to the server with the record's position)
 */
public class NamedLink extends ElementLink {
	private String name;

	public NamedLink(ClientTask task) {
		super(task);
	}

	public String getName() {
		return name;
	}

	@Override
	protected void setAttribute(String attribute, String value) {
		// The name arrives XML-escaped and is kept unescaped.
		if (attribute.equals("name"))
			name = XmlReader.unescape(value);
		else
			super.setAttribute(attribute, value);
	}

	@Override
	public boolean evaluate(DataRecord masterRecord) {
		// Unlike VLink, nothing is written to the record; the result is only returned.
		boolean found = hasCondition();
		if (found)
			updateRecords(masterRecord);
		return found;
	}
}
