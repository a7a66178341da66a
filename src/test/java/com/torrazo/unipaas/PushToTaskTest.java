package com.torrazo.unipaas;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.events.EventsManager;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.util.Xml.XmlReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import my.application.full.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A push message posts a notification; its click raises the external event in the running task, whose handler runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushToTaskTest {

	// the task's handler of the external event (internal event 377) raises the internal event 1002
	private static final String TASK = "<xml id=\"MGDATA\"><task taskid=\"T1\" id=\"1\" ctl_idx=\"0,0\" mainprg=\"Y\">"
			+ "<dvheader><fldh type=\"N\" size=\"6\" var_name=\"A\"/></dvheader>"
			+ "<handler handledby=\"C\" id=\"1\" level=\"T\" scope=\"T\">"
			+ "<event eventtype=\"I\" internalevent=\"377\"/>"
			+ "<oper type=\"14\" wait=\"N\"><event eventtype=\"I\" internalevent=\"1002\"/></oper>"
			+ "</handler></task></xml>";

	@After
	public void clear() {
		MyFirebaseMessagingService.messages.clear();
		com.torrazo.unipaas.ClientManager.setXmlParser(null);
		TaskManager.resetInstance();
	}

	@Test
	public void aClickedPushNotificationRunsTheTasksExternalEventHandler() throws Exception {
		TaskManager.resetInstance();
		TaskCancelState root = new TaskCancelState(0, null, false);
		TaskManager.getInstance().addTaskState(root, 0, true);
		XmlReader xml = ClientManager.getInstance().getXmlParser();
		xml.setXmlData(TASK);
		xml.setCurrIndex(0);
		com.torrazo.unipaas.ClientManager.setXmlParser(xml);
		com.torrazo.unipaas.ClientManager.setEnvironment(ClientManager.getInstance().getEnvDictionary());
		root.processResponse(null);
		EventsManager events = ClientManager.getInstance().getEventManager();
		events.initialize();

		Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("message", "hello")).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
		assertEquals("hello", Shadows.shadowOf(notification).getContentText());

		notification.contentIntent.send();
		ShadowLooper.idleMainLooper();
		assertTrue(MyFirebaseMessagingService.messages.isEmpty());
		assertEquals(377, events.getLastRtEvent().getInternalCode());

		// the client's worker handles the queued events: the handler raises its event
		events.handleEvents(TaskManager.getInstance().getCurrentTaskState(), 0);
		assertEquals(1002, events.getLastRtEvent().getInternalCode());
	}
}
