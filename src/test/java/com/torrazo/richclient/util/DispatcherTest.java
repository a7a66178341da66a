/*
 * Checks that the Dispatcher singleton keeps logged entries and writes them into every <clientlog>
 * it appends until setActive(false) confirms them, escaping markup characters in attribute values.
 */
package com.torrazo.richclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class DispatcherTest {
	/**
	 * The instance is a static singleton, so each test resets it to keep its entries out of the
	 * next test.
	 */
	@After
	public void reset() {
		Dispatcher.resetInstance();
	}

	private static String log() {
		StringBuilder sb = new StringBuilder();
		Dispatcher.getInstance().appendTo(sb);
		return sb.toString();
	}

	@Test
	public void entriesAreSentAgainUntilTheServerConfirmsThem() {
		Dispatcher d = Dispatcher.getInstance();
		assertTrue(d.isEmpty());
		d.notifyControlEvent(1005, "Name<1>", 0);
		String first = log();
		assertTrue(first, first.startsWith("<clientlog><entry") && first.contains("control=\"Name&lt;1&gt;\""));

		d.logError("failed");
		String second = log(); // no response came: the first entry goes again
		assertTrue(second.contains("Name&lt;1&gt;") && second.contains("<error text=\"failed\"/>"));

		d.setActive(false); // the response confirms the log
		assertTrue(d.isEmpty());
		assertEquals("<clientlog></clientlog>", log());
		d.setActive(false);
		assertFalse(log().contains("entry"));
	}
}
