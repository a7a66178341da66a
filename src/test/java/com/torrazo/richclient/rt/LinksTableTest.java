/*
 * Checks LinksTable reading a task's links element through the shared XmlReader, and BoundaryIndex
 * building a boundary from expressions the task has read. The read helper loads the XML, rewinds
 * the reader to index 0 and reads the links for a task created with null. Each test depends on the
 * reader starting at the links element.
 */
package com.torrazo.richclient.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.local.data.DataSourceConfig;
import com.torrazo.richclient.local.data.gatewaytypes.data.FieldDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.util.AccessMode;
import com.torrazo.util.Xml.XmlReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * a task's links read from its links element: view links and named links, the names sent back with a record
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTableTest {

	private static LinksTable read(String xml) {
		XmlReader parser = ClientManager.getInstance().getXmlParser();
		parser.setXmlData(xml);
		parser.setCurrentIndex(0);
		LinksTable table = new LinksTable(new ClientTask(null));
		// readLinks consumes the links element and its children, which leaves the reader after the
		// closing tag.
		table.readLinks();
		return table;
	}

	@Test
	public void readsViewAndNamedLinks() {
		// The link element becomes a VLink with id 1. The namedlink becomes a link with id 2,
		// whose name is sent back as "@Orders@".
		LinksTable table = read("<links><link id=\"1\" dir=\"F\" linkmode=\"R\"/><namedlink id=\"2\" name=\"Orders\"/></links><next/>");
		assertTrue(table.getLink(1) instanceof VLink);
		assertEquals(2, table.getLink(2).getId());
		assertTrue(table.hasVLink());
		assertTrue(table.hasAfLink());
		assertEquals("@Orders@", table.serializeNames());
		// The next tag is "next", which shows readLinks stopped right after links without
		// consuming the following element.
		assertEquals("next", ClientManager.getInstance().getXmlParser().getNextTag());
	}

	@Test
	public void noLinksHaveNoNames() {
		LinksTable table = read("<links></links>");
		assertFalse(table.hasVLink());
		// When there are no links, serializeNames returns null rather than an empty string.
		assertEquals(null, table.serializeNames());
	}

	@Test
	public void boundaryTakesTheLowerAndUpperExpressions() {
		XmlReader parser = ClientManager.getInstance().getXmlParser();
		// The task's XML holds expression 3, and fillData reads it so the lower index 3 can be
		// resolved.
		parser.setXmlData("<task taskid=\"T1\"><exp id=\"3\" val=\"0A1B\"/></task>");
		parser.setCurrentIndex(0);
		com.torrazo.unipaas.ClientManager.setXmlParser(parser);
		ClientTask task = new ClientTask(null);
		task.fillData();
		TableDefinition table = new TableDefinition();
		table.fields.add(new FieldDefinition());
		BoundaryIndex index = new BoundaryIndex();
		index.setLowerIndex(3);
		// With an upper index of -1 there is no upper expression, as hasUpper returning false
		// shows.
		index.setUpperIndex(-1);
		index.setExprIndex(1);
		// The boundary's data source is a table with a single blank field definition.
		Boundary boundary = index.createBoundary(task, new DataSourceConfig(table, AccessMode.READ));
		assertTrue(boundary.hasLower());
		assertFalse(boundary.hasUpper());
	}
}
