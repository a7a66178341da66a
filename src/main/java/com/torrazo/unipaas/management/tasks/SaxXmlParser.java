package com.torrazo.unipaas.management.tasks;

import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parses an xml fragment with a SAX handler.
 */
public class SaxXmlParser {

	private final DefaultHandler handler;

	public SaxXmlParser(DefaultHandler handler) {
		this.handler = handler;
	}

	/**
	 * Parses the UTF-8 xml bytes, reporting the elements to the handler.
	 */
	public void parse(byte[] xml) {
		try {
			// A new factory and parser on every call, so calls never share parser state.
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), handler);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Checked SAX, I/O and configuration failures become IllegalArgumentException, keeping
			// the cause.
			throw new IllegalArgumentException("bad xml: " + e.getMessage(), e);
		}
	}
}
