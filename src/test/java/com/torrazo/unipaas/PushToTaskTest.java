package com.torrazo.unipaas;

import android.content.Intent;

import com.torrazo.richclient.events.EventHandler2;
import com.torrazo.richclient.events.EventsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import my.application.full.MyFirebaseMessagingService;
import my.application.full.MyFirebaseNotificationClickReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushToTaskTest {

	@After
	public void clear() {
		MyFirebaseMessagingService.messages.clear();
	}

	@Test
	public void aNotificationClickQueuesTheExternalEventWithTheMessageForTheRunningTask() {
		EventsManager events = com.torrazo.richclient.ClientManager.getInstance().getEventManager();
		int queued = events.getQueueSize();
		MyFirebaseMessagingService.messages.add("hello");

		new MyFirebaseNotificationClickReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());

		assertEquals(queued + 1, events.getQueueSize());
		EventHandler2 event = events.getLastRtEvent();
		assertEquals('I', event.getEventType());
		assertEquals(377, event.getInternalCode());
		// the message travels as the event's one (UTF-16 blob) argument
		assertTrue(event.getArguments().serialize(false).replace("\0", "").endsWith("GCM-message:hello"));
		assertTrue(MyFirebaseMessagingService.messages.isEmpty());
	}
}
