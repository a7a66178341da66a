package com.torrazo.unipaas;

import android.content.Intent;

import com.torrazo.richclient.gui.Control;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import my.application.full.MyFirebaseMessagingService;
import my.application.full.MyFirebaseNotificationClickReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

	/** the client's event handler as far as the bridge sees it: records the external events it queues */
	static class RecordingHandler extends GuiEventHandlerBase {
		final List<String> events = new ArrayList<String>();

		@Override
		protected void initHandlers() {
			UniPaasBridge.stringTranslator = value -> value;
		}

		@Override
		public void sendMessageEvent(Control control, String msg) {
			events.add((control == null ? "task" : "control") + ":" + msg);
		}
	}

	@After
	public void clear() {
		MyFirebaseMessagingService.messages.clear();
		UniPaasBridge.stringTranslator = null;
	}

	@Test
	public void aNotificationClickRaisesTheLastMessageAsTheTasksExternalEvent() {
		RecordingHandler handler = new RecordingHandler();
		MyFirebaseMessagingService.messages.add("first");
		MyFirebaseMessagingService.messages.add("second");

		new MyFirebaseNotificationClickReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());

		assertEquals("[task:GCM-message:second]", handler.events.toString());
		assertTrue(MyFirebaseMessagingService.messages.isEmpty());
	}
}
