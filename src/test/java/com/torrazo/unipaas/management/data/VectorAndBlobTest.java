/*
 * Checks BlobCodec's prefixed blob strings: encoding with a content-type code, decoding, copying
 * the prefix onto other data and converting between codes. It also checks prefix lookup in
 * DataValues and a VectorType round trip through its string form. A fresh EnvironmentData is
 * installed before each test.
 */
package com.torrazo.unipaas.management.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.env.EnvironmentData;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.util.DataType;

import org.junit.Before;
import org.junit.Test;

public class VectorAndBlobTest {

	@Before
	public void setUp() {
		ClientManager.setEnvironment(new EnvironmentData());
	}

	@Test
	public void blobKeepsTextAndContentType() throws Exception {
		String blob = BlobCodec.encodeString("h\u00e9llo w\u00f6rld", BlobCodec.UTF8_CODE);
		assertTrue(BlobCodec.isValidBlob(blob));
		assertEquals(BlobCodec.UTF8_CODE, BlobCodec.getEncodingCode(blob));
		assertEquals("h\u00e9llo w\u00f6rld", BlobCodec.decodeBlob(blob));

		// Non-Latin text encoded as UTF-16, with its content type set to the same code, decodes
		// back unchanged.
		String unicode = BlobCodec.setContentType(BlobCodec.encodeString("\u05e9\u05dc\u05d5\u05dd", BlobCodec.UTF16_CODE), BlobCodec.UTF16_CODE);
		assertEquals("\u05e9\u05dc\u05d5\u05dd", BlobCodec.decodeBlob(unicode));
	}

	@Test
	public void blobCopiesPrefixOntoOtherData() throws Exception {
		String utf8 = BlobCodec.encodeString("abc", BlobCodec.UTF8_CODE);
		String ascii = BlobCodec.encodeString("xyz", BlobCodec.ASCII_CODE);
		// The prefix comes from the first blob and the content from the second, so the copy
		// carries the UTF-8 code with "xyz".
		String copied = BlobCodec.copyBlobInfo(utf8, ascii);
		assertEquals(BlobCodec.UTF8_CODE, BlobCodec.getEncodingCode(copied));
		assertEquals("xyz", BlobCodec.getBlobContent(copied));
		// A string without a prefix has no blob content (null). "1,2;abc" looks prefixed but is
		// still not a valid blob.
		assertNull(BlobCodec.getBlobContent("no prefix"));
		assertTrue(BlobCodec.hasNoPrefix("no prefix"));
		assertFalse(BlobCodec.hasNoPrefix(utf8));
		assertFalse(BlobCodec.isValidBlob("1,2;abc"));
	}

	@Test
	public void blobConvertsIntoTheOldBlobsContentType() throws Exception {
		String utf8 = BlobCodec.encodeString("h\u00e9llo", BlobCodec.UTF8_CODE);
		String utf16 = BlobCodec.encodeString("w\u00f6rld", BlobCodec.UTF16_CODE);
		// Whichever direction the conversion goes, decoding the result gives the original text
		// back.
		assertEquals("h\u00e9llo", BlobCodec.decodeBlob(BlobCodec.convertBlob(utf16, utf8)));
		assertEquals("w\u00f6rld", BlobCodec.decodeBlob(BlobCodec.convertBlob(utf8, utf16)));
	}

	@Test
	public void eachValueFindsItsOwnPrefixMatch() {
		DataValues values = new DataValues(false, false);
		values.setDataType(DataType.ALPHA);
		values.setLabels(new String[] { "apple", "banana" });
		// Each comma-separated prefix is matched on its own: "appl" finds apple at 0 and "ban"
		// finds banana at 1.
		assertArrayEquals(new int[] { 0, 1 }, values.findIndexes("appl,ban", false, false, null, null, true));
	}

	@Test
	public void alphaVectorSurvivesSerialization() throws Exception {
		// The ALPHA cells are 5 characters wide. Setting cells 3 and 1 gives a count of 3, the
		// highest cell set.
		VectorType vector = new VectorType(DataType.ALPHA, BlobCodec.ASCII_CODE, "", false, false, 5);
		assertTrue(vector.setCell(3, "xyz", false));
		vector.setCell(1, "ab", false);

		// The vector is rebuilt from its own toString. The cells read back padded with spaces to
		// 5, for example "ab   ".
		VectorType read = new VectorType(vector.toString());
		assertTrue(VectorType.isValidFormat(vector.toString()));
		assertEquals(DataType.ALPHA, read.getCellsType());
		assertEquals(3, read.getCount());
		assertEquals("ab   ", read.getCell(1));
		assertEquals("xyz  ", read.getCell(3));
	}
}
