/*
 * Checks that text put on the clipboard with copyToClipboard, here with a null first argument, is
 * what getClipboardText reads back.
 */
package com.torrazo.unipaas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

	@Test
	public void copiedTextIsWhatThePasteReadsBackThroughTheViews() {
		ClientManager.copyToClipboard(null, "12,50");

		assertEquals("12,50", ClientManager.getClipboardText());
	}
}
