/*
 * Checks the Base64 helper: text encoded in a named charset decodes back to the same string in
 * that charset, ASCII input yields the standard alphabet with '=' padding, and encodeWrapped turns
 * Base64 text back into its text with each LF written as CRLF.
 */
package com.torrazo.richclient.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {
	@Test
	public void textRoundTripsInItsCharset() throws Exception {
		String[][] cases = { { "UTF-8", "Grüße, 日本語 text!" }, { "UTF-16LE", "Grüße, 日本語" }, { "Shift_JIS", "日本語のテキスト" } };
		for (String[] c : cases) {
			String encoded = Base64.encodeWithCharset(c[1], c[0]);
			assertEquals(c[0], c[1], Base64.decodeWithCharset(encoded, c[0]));
		}
	}

	@Test
	public void encodesToTheStandardAlphabetWithPadding() throws Exception {
		// Two input bytes give three symbols plus one '=', while three bytes fill four symbols
		// with no padding.
		assertEquals("TWE=", Base64.encodeWithCharset("Ma", "US-ASCII"));
		assertEquals("TWFu", Base64.encodeWithCharset("Man", "US-ASCII"));
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFE, 0x00 }, Base64.decodeToBytes("//4A"));
	}

	@Test
	public void encodeWrappedDecodesWithCrLfLineEnds() {
		String encoded = Base64.encodeWithCharset("one\ntwo", "ISO-8859-1");
		assertEquals("one\r\ntwo", Base64.encodeWrapped(encoded));
	}
}
