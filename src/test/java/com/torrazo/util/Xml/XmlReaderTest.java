/*
 * Walks an XML string with the cursor-based reader and checks tag names, attribute tokens, element
 * content and the static value helpers. The reader keeps a current index into its text, and the
 * tag, value, skip and index methods all move it. So each step of the walk depends on where the
 * previous step left the cursor. attributesOf repeats the reads a tag's parser makes.
 */
package com.torrazo.util.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class XmlReaderTest {
	private static final String XML = "<dataview id=\"7\" name=\"a &amp; b\" empty=\"\">\n"
			+ "  <dvheader rmpos=\"1,2\"/>\n"
			+ "  <exp id=\"12\" val=\"0A1B\" compute_by=\"S\"/>\n"
			+ "  <dc_vals id=\"3\"><val>x</val></dc_vals>\n"
			+ "  <ranges>1-5, 9 </ranges>\n"
			+ "  <ranges val=\"&lt;3\"/>\n"
			+ "</dataview>";

	/** the reads a tag's parser makes: the tag text up to its end, past the tag name, then the attributes */
	private static ArrayList<String> attributesOf(XmlReader reader, String tag, String tagEnd) {
		// Finds the end of the tag from the cursor and moves past the tag name within that span.
		// It then splits the rest on quotes, which gives alternating names and values, and finally
		// sets the cursor just past the tag end. Values stay escaped, and an empty attribute keeps
		// its "" token.
		int end = reader.getXmlData().indexOf(tagEnd, reader.getCurrIndex());
		reader.addToCurrIndex(reader.getSubstringTo(end).indexOf(tag) + tag.length());
		ArrayList<String> attributes = XmlReader.getTokens(reader.getSubstringTo(end), "\"");
		reader.setCurrIndex(end + tagEnd.length());
		return attributes;
	}

	@Test
	public void walksTheTagsAndReadsTheirAttributes() {
		XmlReader reader = new XmlReader(XML);

		assertEquals("dataview", reader.getNextTag());
		assertEquals(Arrays.asList("id", "7", "name", "a &amp; b", "empty", ""), attributesOf(reader, "dataview", ">"));
		assertEquals("a & b", XmlReader.unescape("a &amp; b"));

		// The dvheader element is skipped as a whole, so the next tag read is exp.
		assertEquals("dvheader", reader.nextTag());
		reader.skipElement();

		assertEquals("exp", reader.getNextTag());
		ArrayList<String> exp = attributesOf(reader, "exp", "/>");
		assertEquals(Arrays.asList("id", "12", "val", "0A1B", "compute_by", "S"), exp);
		assertEquals(12, XmlReader.toInt(exp.get(1)));

		assertEquals("dc_vals", reader.nextTag());
		// nextValue returns the whole element, including its own opening and closing tags.
		assertEquals("<dc_vals id=\"3\"><val>x</val></dc_vals>", reader.nextValue());

		assertEquals("ranges", reader.getNextTag());
		// The text content is returned raw, with its inner and trailing spaces. For the second,
		// self-closing ranges element, the val attribute comes back unescaped as "<3".
		assertEquals("1-5, 9 ", reader.getCurrentValue());
		assertEquals("ranges", reader.getNextTag());
		assertEquals("<3", reader.getCurrentValue());

		// A closing tag is returned with a leading slash. Once the cursor moves past it, no tag is
		// left and getNextTag returns null.
		assertEquals("/dataview", reader.getNextTag());
		reader.moveToEndOfTag();
		assertNull(reader.getNextTag());
	}

	@Test
	public void readsTheContentOfTheCurrentElementAndKeepsThePlaceAcrossPushAndPop() {
		XmlReader reader = new XmlReader("<style><sourceTable>name=t1;rows=3</sourceTable></style>");
		reader.getNextTag();
		reader.setCurrIndex2EndOfTag();
		reader.getNextTag();
		reader.setCurrIndex2EndOfTag();
		// The position just after the sourceTable opening tag. push saves the reader's place, and
		// pop must restore both the text and this index after the reader has worked on other data.
		int position = reader.getCurrIndex();

		reader.push();
		reader.setXmlData("<other/>");
		assertEquals("other", reader.getNextTag());
		reader.pop();

		assertEquals(position, reader.getCurrentIndex());
		assertEquals("name=t1;rows=3", reader.readToEndOfCurrentElement());
		assertEquals("/sourceTable", reader.getNextTag());
	}

	@Test
	public void valueHelpers() {
		assertEquals(0, XmlReader.getInt("x"));
		assertTrue(XmlReader.toBoolean("1") && XmlReader.toBoolean("Y") && !XmlReader.toBoolean("0"));
		assertEquals("&lt;a b=&quot;1&quot;&gt;", XmlReader.escape("<a b=\"1\">"));
		// Decimal and hexadecimal character references are both decoded: &#233; gives é and
		// &#x20AC; gives €.
		assertEquals("é€", XmlReader.unescape("&#233;&#x20AC;"));
		assertEquals(Arrays.asList("1", "2"), XmlReader.getTokens("1, 2", ", "));
		// The result runs from the first named element through the end of the second, without the
		// enclosing xml element.
		assertEquals("<dataview x=\"1\"/><eventsqueue></eventsqueue>",
				XmlReader.extractElement("<xml><dataview x=\"1\"/><eventsqueue></eventsqueue></xml>", "dataview", "eventsqueue"));
	}
}
