/*
 * Checks that UniPaasBridge sends an external event to the GuiEventHandlerBase created most
 * recently, and that creating a handler runs its initHandlers, which here installs a string
 * translator.
 */
package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ExternalEventTest {

	/** the client's event handler as far as the bridge sees it: records the external events it queues */
	static class RecordingHandler extends GuiEventHandlerBase {
		final List<String> events = new ArrayList<String>();

		@Override
		protected void initHandlers() {
			// Brackets make translated strings easy to tell apart from untranslated ones.
			UniPaasBridge.stringTranslator = value -> "[" + value + "]";
		}

		@Override
		public void sendMessageEvent(Control control, String msg) {
			// A null control marks the event as meant for the task.
			events.add((control == null ? "task" : "control") + ":" + msg);
		}
	}

	@After
	public void clear() {
		// stringTranslator is static, so clearing it keeps one test's translator out of the next.
		UniPaasBridge.stringTranslator = null;
	}

	@Test
	public void theExternalEventReachesTheClientsHandlerCreatedLast() {
		RecordingHandler older = new RecordingHandler();
		RecordingHandler current = new RecordingHandler();

		// Both handlers exist, but only the one created last receives the event.
		UniPaasBridge.raiseExternalEvent(null, "GCM-message:hello");

		assertEquals("[]", older.events.toString());
		assertEquals("[task:GCM-message:hello]", current.events.toString());
	}

	@Test
	public void creatingTheClientsHandlerInstallsItsHandlers() {
		new RecordingHandler();

		assertEquals("[abc]", UniPaasBridge.translateString("abc"));
		// An empty string comes back empty, not as "[]", so it does not get the translator's
		// brackets.
		assertEquals("", UniPaasBridge.translateString(""));
	}
}
