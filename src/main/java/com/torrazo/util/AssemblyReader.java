/*
 * Parses an in-memory XML byte array with SAX, sending every parse event to the handler given at
 * construction.
 */
package com.torrazo.util;

import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/** runs a SAX handler over an XML section */
public class AssemblyReader {
	private final DefaultHandler handler;

	public AssemblyReader(DefaultHandler handler) {
		this.handler = handler;
	}

	public void parse(byte[] xml) throws Exception {
		// Each call builds a fresh parser, and parse errors propagate to the caller.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), handler);
	}
}
