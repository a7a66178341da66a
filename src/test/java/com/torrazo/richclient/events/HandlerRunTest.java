/*
 * Parses a task definition from XML through a fresh task-cancel state, then checks that raising
 * the internal event its handler listens for makes the events manager queue the event named in the
 * handler's operation. setUp resets the task manager singleton, registers a root state and points
 * both client managers at one XML reader set to its start. tearDown clears the reader and resets
 * the task manager again, so no test sees another's tasks.
 */
package com.torrazo.richclient.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.util.Xml.XmlReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A task read with its data view and its handler; an event raised on the task runs the handler's operations.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlerRunTest {

	/**
	 * One task with one numeric field of size 6 in its data view header, and one handler on
	 * internal event 1001 whose single operation carries internal event 1002; the counts of one
	 * field and one handler asserted below come from here.
	 */
	private static final String TASK = "<xml id=\"MGDATA\"><task taskid=\"T1\" id=\"1\" ctl_idx=\"0,0\" mainprg=\"N\">"
			+ "<dvheader><fldh type=\"N\" size=\"6\" var_name=\"A\"/></dvheader>"
			+ "<handler handledby=\"C\" id=\"1\" level=\"T\" scope=\"T\">"
			+ "<event eventtype=\"I\" internalevent=\"1001\"/>"
			+ "<oper type=\"14\" wait=\"N\"><event eventtype=\"I\" internalevent=\"1002\"/></oper>"
			+ "</handler></task></xml>";

	private TaskCancelState root;

	@Before
	public void setUp() {
		TaskManager.resetInstance();
		root = new TaskCancelState(0, null, false);
		// Registered under id 0; the test later reads the parsed task back from this same root
		// object.
		TaskManager.getInstance().addTaskState(root, 0, true);
		XmlReader xml = ClientManager.getInstance().getXmlParser();
		xml.setXmlData(TASK);
		// Index 0 makes parsing start at the opening tag, whatever the shared parser from
		// ClientManager read before.
		xml.setCurrIndex(0);
		com.torrazo.unipaas.ClientManager.setXmlParser(xml);
		com.torrazo.unipaas.ClientManager.setEnvironment(ClientManager.getInstance().getEnvDictionary());
	}

	@After
	public void tearDown() {
		com.torrazo.unipaas.ClientManager.setXmlParser(null);
		TaskManager.resetInstance();
	}

	@Test
	public void eventRunsTheHandlersOperations() {
		// With a null response the root reads its task from the XML reader installed in setUp.
		root.processResponse(null);
		ClientTask task = root.getTask();
		assertEquals("T1", task.getTaskName());
		assertEquals(1, ((com.torrazo.richclient.data.DataView) task.getDataView()).getFieldsTable().getSize());
		assertEquals(1, task.getHandlers().size());
		EventsManager manager = ClientManager.getInstance().getEventManager();
		manager.initialize();

		EventHandler2 event = new EventHandler2(task, true);
		event.setEventCode(1001);
		// handleEvent answers true and leaves exactly one queued event: the 1002 raised by the
		// handler's operation, seen as the last run-time event.
		assertTrue(manager.handleEvent(event, false));

		assertEquals(1, manager.getQueueSize());
		assertEquals(1002, manager.getLastRtEvent().getInternalCode());
	}
}
