/*
 * Writes a minimal PDF at the cache path for reports/orders.pdf, then loads a task whose handler
 * for internal event 1001 holds an operation of type 13 with the text print:reports/orders.pdf. It
 * fires that event through the events manager. The test then reads the intent the activity started
 * and checks that it targets GCPrintDialog with a content URI for that file and the PDF MIME type.
 * The parser and environment of the rt-side ClientManager are copied into the unipaas
 * ClientManager before the response is processed. tearDown clears that parser and resets the task
 * manager.
 */
package com.torrazo.richclient.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torrazo.core.CoreApplication;
import com.torrazo.core.GCPrintDialog;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.cache.CacheReader;
import com.torrazo.richclient.events.EventHandler2;
import com.torrazo.richclient.events.EventsManager;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.util.Xml.XmlReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * An "Invoke OS" operation whose file is a "print:" PDF opens the print preview of that PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintPreviewTest {

	private static final String TASK = "<xml id=\"MGDATA\"><task taskid=\"T1\" id=\"1\" ctl_idx=\"0,0\" mainprg=\"N\">"
			+ "<dvheader><fldh type=\"N\" size=\"6\" var_name=\"A\"/></dvheader>"
			+ "<handler handledby=\"C\" id=\"1\" level=\"T\" scope=\"T\">"
			+ "<event eventtype=\"I\" internalevent=\"1001\"/>"
			+ "<oper type=\"13\" text=\"print:reports/orders.pdf\"></oper>"
			+ "</handler></task></xml>";

	@After
	public void tearDown() {
		com.torrazo.unipaas.ClientManager.setXmlParser(null);
		TaskManager.resetInstance();
	}

	@Test
	public void aPrintOperationOpensThePreviewOfThePdf() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set so that the started intent is recorded on this activity's shadow, which the test
		// reads afterwards.
		CoreApplication.getInstance().currentActivity = activity;
		// The file has to exist at the cache path that the print text resolves to, and only a PDF
		// header line is written.
		String pdf = CacheReader.getLocalPath("reports/orders.pdf");
		new java.io.File(pdf).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(pdf);
		out.write("%PDF-1.4\n".getBytes("US-ASCII"));
		out.close();

		// A reset manager with a level-0 state is needed before processResponse, so that the task
		// read from TASK lands in root.
		TaskManager.resetInstance();
		TaskCancelState root = new TaskCancelState(0, null, false);
		TaskManager.getInstance().addTaskState(root, 0, true);
		XmlReader xml = ClientManager.getInstance().getXmlParser();
		xml.setXmlData(TASK);
		// Reading starts at index 0 of TASK, the outer xml element.
		xml.setCurrIndex(0);
		com.torrazo.unipaas.ClientManager.setXmlParser(xml);
		com.torrazo.unipaas.ClientManager.setEnvironment(ClientManager.getInstance().getEnvDictionary());
		root.processResponse(null);
		ClientTask task = root.getTask();
		EventsManager manager = ClientManager.getInstance().getEventManager();
		manager.initialize();
		EventHandler2 event = new EventHandler2(task, true);
		event.setEventCode(1001);
		// True is expected because the task's handler for event 1001 runs the print operation.
		assertTrue(manager.handleEvent(event, false));

		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(GCPrintDialog.class.getName(), preview.getComponent().getClassName());
		assertEquals("content", preview.getData().getScheme());
		assertEquals("my.application.full.provider", preview.getData().getAuthority());
		// The URI path is the same absolute cache path the file was written to.
		assertEquals(pdf, preview.getData().getPath());
		assertEquals("application/pdf", preview.getType());
		assertEquals("Google Cloud Print - XPA", preview.getStringExtra("title"));
	}
}
