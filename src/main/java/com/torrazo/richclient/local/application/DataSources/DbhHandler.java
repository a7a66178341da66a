/*
 * SAX handler that builds TableDefinition objects while parsing, which each constructor starts at
 * once, so one handler serves one document. startElement creates the table, field, key and segment
 * objects, fills them from their attributes through the DataSourceParser and hands them to the
 * parser's add methods. endElement closes the current key or table. In collection mode each
 * finished table is added to the collection. In single-table mode the first DBH element fills the
 * caller's table, and later ones get new definitions that are not kept. Any parsing failure
 * surfaces as an IllegalArgumentException.
 */
package com.torrazo.richclient.local.application.DataSources;

import com.prirara.java.elemnts.AttributeCollection;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeySegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the XML of data source definitions: a DBH element per table, holding its fields (fld),
 * keys (key) and the keys' segments (seg). Their attributes are applied by the parser.
 */
public class DbhHandler extends DefaultHandler {
	private static final String TABLE = "DBH";
	private static final String FIELD = "fld";
	private static final String KEY = "key";
	private static final String SEGMENT = "seg";

	private final DataSourceParser parser;
	private final DataSourceCollection collection;
	private TableDefinition firstTable;
	private TableDefinition table;
	private KeyDefinition key;

	/**
	 * Parses the definition of one table into the given table
	 */
	public DbhHandler(TableDefinition table, DataSourceParser parser, byte[] xml) {
		this.parser = parser;
		this.collection = null;
		// Kept until the first DBH element, which fills it instead of creating a new definition.
		this.firstTable = table;
		parse(xml);
	}

	/**
	 * Parses the definitions of tables into the collection
	 */
	public DbhHandler(DataSourceCollection collection, DataSourceParser parser, byte[] xml) {
		this.parser = parser;
		this.collection = collection;
		parse(xml);
	}

	private void parse(byte[] xml) {
		try {
			// The handler itself receives the callbacks. Any failure, SAX or I/O, is rethrown
			// unchecked with its message.
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), this);
		} catch (Exception e) {
			throw new IllegalArgumentException("bad data source definition: " + e.getMessage(), e);
		}
	}

	/**
	 * Uses qName, so attribute names keep any namespace prefix as written.
	 */
	private static AttributeCollection toCollection(Attributes attributes) {
		AttributeCollection collection = new AttributeCollection();
		for (int i = 0; i < attributes.getLength(); i++)
			collection.add(attributes.getQName(i), attributes.getValue(i));
		return collection;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals(TABLE)) {
			if (firstTable != null) {
				table = firstTable;
				firstTable = null;
			} else {
				table = new TableDefinition();
			}
			parser.parseTableAttributes(table, toCollection(attributes));
		} else if (qName.equals(FIELD) && table != null) {
			FieldDefinition field = new FieldDefinition();
			parser.parseFieldAttributes(field, toCollection(attributes));
			parser.addField(table, field);
		} else if (qName.equals(KEY) && table != null) {
			key = new KeyDefinition();
			parser.parseKeyAttributes(key, toCollection(attributes));
			parser.addKey(table, key);
		} else if (qName.equals(SEGMENT) && key != null) {
			KeySegment segment = new KeySegment();
			parser.parseKeySegmentAttributes(segment, toCollection(attributes), table.fields);
			key.segments.add(segment);
			parser.addKeySegment(table, segment);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals(KEY)) {
			// Clearing key makes a seg element that follows the closed key be ignored.
			key = null;
		} else if (qName.equals(TABLE)) {
			// In single-table mode nothing is collected, because the caller already holds the
			// table.
			if (collection != null)
				collection.addTable(table);
			table = null;
		}
	}
}
