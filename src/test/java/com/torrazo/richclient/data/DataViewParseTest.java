/*
 * Checks that a task's data view is built from server XML in the order the readers consume it: the
 * field records in dvheader first, then the dc_vals element, then the rec elements. Every reader
 * uses one shared XmlReader. The test rewinds it to index 0 and also installs it in the unipaas
 * ClientManager, so each reader continues where the previous one stopped.
 */
package com.torrazo.richclient.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.util.DataType;
import com.torrazo.util.Xml.XmlReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * a task's data view read from the server's xml: the dvheader's fields, then the dataview's data values and records
 */
@RunWith(RobolectricTestRunner.class)
public class DataViewParseTest {

	@Test
	public void readsFieldsValuesAndRecords() {
		// The environment dictionary is handed to the unipaas side before anything is parsed, and
		// '.' is set as the decimal separator for the values read afterwards.
		com.torrazo.unipaas.ClientManager.setEnvironment(ClientManager.getInstance().getEnvDictionary());
		ClientManager.getInstance().getEnvDictionary().setDecimalSeparator('.');
		XmlReader parser = ClientManager.getInstance().getXmlParser();
		parser.setXmlData("<dvheader rmpos=\"2,0\">"
				+ "<fldh name=\"CustName\" type=\"A\" size=\"5\"/>"
				+ "<fldh name=\"City\" type=\"A\" size=\"4\"/>"
				+ "</dvheader>"
				+ "<dataview>"
				+ "<dc_vals id=\"4\" type=\"A\" disp=\"\" nullFlags=\"\"/>"
				+ "<rec id=\"7\" mode=\"N\" val=\"0005Alice0004Rome\" flags=\"0000\" curr_rec=\"1\"/>"
				+ "<rec id=\"8\" mode=\"N\" val=\"0003Bob0004Oslo\" flags=\"0000\"/>"
				+ "</dataview>");
		parser.setCurrentIndex(0);
		com.torrazo.unipaas.ClientManager.setXmlParser(parser);

		ClientTask task = new ClientTask(null);
		DataView view = (DataView) task.getDataView();
		// readHeader consumes the whole dvheader element, so the reader is left in front of the
		// dataview element.
		view.readHeader();
		assertEquals(2, view.getFieldsTable().getSize());
		assertEquals("CustName", ((DataElement) view.getField(0)).getName());
		assertEquals(DataType.ALPHA, view.getField(0).getType());

		// the dataview's data values and records (handleDataviewTag also needs the task's error handler)
		parser.getNextTag();
		// This steps past the opening dataview tag, so the next getNextTag lands on dc_vals, whose
		// element XML is then handed to DcValuesParser.
		parser.skipCurrentTag(); // <dataview>
		DcValuesParser dcParser = new DcValuesParser();
		parser.getNextTag();
		dcParser.setXml(parser.readElementXml());
		// putDcVal files the parsed values under the element's id, 4, which is the id that
		// getDataValues(4) looks up.
		view.putDcVal(dcParser.createDataValues());
		assertTrue(view.getDataValues(4) != null);

		RecordsTable records = new RecordsTable(true);
		// Each val is a series of 4-digit lengths followed by text: "0005Alice0004Rome" gives
		// "Alice" and then "Rome". The curr_rec attribute on record 7 makes it the initial current
		// record.
		assertEquals('T', records.fillData(view, ' '));
		assertEquals(2, records.getSize());
		assertEquals(7, records.getInitialCurrRecId());
		assertEquals("Alice", records.getRecById(7).getFieldValue(0));
		assertEquals("Oslo", records.getRecByIdx(1).getFieldValue(1));
	}

	/**
	 * The XML has no opening dvheader, only field records and a closing tag, so the timeout turns
	 * a read that never stops into a failure instead of a hang.
	 */
	@Test(timeout = 20000)
	public void readFieldsStopsAfterTheFieldRecords() {
		XmlReader parser = ClientManager.getInstance().getXmlParser();
		parser.setXmlData("<fldh name=\"CustName\"/><fldh name=\"City\"/></dvheader>");
		parser.setCurrentIndex(0);
		com.torrazo.unipaas.ClientManager.setXmlParser(parser);
		FieldsTable table = new FieldsTable();
		table.readFields();
		assertEquals(2, table.getSize());
		// The name lookup returns the same object as index 1, not a copy.
		assertEquals(table.getField(1), table.getFieldByName("City"));
	}
}
