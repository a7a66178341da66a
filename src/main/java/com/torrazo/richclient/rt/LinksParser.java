package com.torrazo.richclient.rt;

import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * reads the links of a task: &lt;link .../&gt; elements become view links (VLink), &lt;namedlink name="..." .../&gt;
 * elements named links; each is put in the table by its id
 */
class LinksParser extends DefaultHandler {
	private final ClientTask task;
	private final Map links;

	@SuppressWarnings("unchecked")
	LinksParser(ClientTask task, Map links, byte[] xml) {
		this.task = task;
		this.links = links;
		try {
			// The parse runs inside the constructor, so the table is filled once construction
			// returns.
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), this);
		} catch (Exception e) {
			// A parse error is only logged; links read before it stay in the table.
			Logger.getInstance().writeExceptionToLog(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		ElementLink link;
		if (qName.equals("link"))
			link = new VLink(task);
		else if (qName.equals("namedlink"))
			link = new NamedLink(task);
		else
			return;
		for (int i = 0; i < attributes.getLength(); i++)
			link.setAttribute(attributes.getQName(i), attributes.getValue(i));
		// A later link with the same id replaces the earlier one.
		links.put(Integer.valueOf(link.getId()), link);
	}
}
