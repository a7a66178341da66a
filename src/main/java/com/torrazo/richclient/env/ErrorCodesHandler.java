package com.torrazo.richclient.env;

import com.torrazo.util.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * reads the &lt;ErrorCodes&gt; section of the messages file into the language's messages: each element with an
 * id (or key) attribute gives the message of that id, from its text attribute or its content
 */
class ErrorCodesHandler extends DefaultHandler {
	private final LanguageData language;
	private final LanguageData target;
	private String currentId;
	private StringBuilder currentText;

	ErrorCodesHandler(LanguageData language, LanguageData target, byte[] xmlContent) {
		this.language = language;
		this.target = target;
		try {
			// Parsing runs in the constructor. A parse error is logged, and the messages read
			// before it stay.
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xmlContent), this);
		} catch (Exception e) {
			Logger.getInstance().writeExceptionToLog(e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// id wins over key, and text wins over value.
		String id = attributes.getValue("id") != null ? attributes.getValue("id") : attributes.getValue("key");
		if (id == null)
			return;
		String text = attributes.getValue("text") != null ? attributes.getValue("text") : attributes.getValue("value");
		// Without a text attribute, the message is the element's content, trimmed and taken at its
		// end tag.
		if (text != null)
			put(id, text);
		else {
			currentId = id;
			currentText = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (currentText != null)
			currentText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// The first end tag that follows closes the message, even one of a nested element, so
		// nested content is gathered too.
		if (currentId != null) {
			put(currentId, currentText.toString().trim());
			currentId = null;
			currentText = null;
		}
	}

	/**
	 * keeps the message; before the language's messages are first read (they are read, with the error codes, on
	 * the first message asked for) there is nothing to keep them in
	 */
	private void put(String id, String text) {
		if (target.constMessages != null)
			target.constMessages.put(id, language.translate(text));
	}
}
