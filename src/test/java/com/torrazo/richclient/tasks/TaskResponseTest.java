/*
 * Feeds response XML to the level-0 TaskCancelState through a new XmlReader set on the unipaas
 * ClientManager, and checks what processResponse does with task and command elements. A task
 * element becomes a ClientTask in root, found afterwards by getTaskById with its taskid and, for
 * the main program, by getMainProg. A later task element with the same taskid updates that task
 * instead of adding another. A result command gives its value to the caller passed to
 * TaskResultHandler, and an unknown command is passed over.
 */
package com.torrazo.richclient.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torrazo.util.DataType;
import com.torrazo.util.Xml.XmlReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The server's response read by a task level: task definitions become its tasks, commands run.
 */
public class TaskResponseTest {

	private TaskCancelState root;

	@Before
	public void setUp() {
		TaskManager.resetInstance();
		root = new TaskCancelState(0, null, false);
		TaskManager.getInstance().addTaskState(root, 0, true);
	}

	@After
	public void tearDown() {
		com.torrazo.unipaas.ClientManager.setXmlParser(null);
		TaskManager.resetInstance();
	}

	/**
	 * The parser is installed client-wide before each call, and tearDown clears it after each
	 * test.
	 */
	private void process(String xml, TaskResultHandler handler) {
		com.torrazo.unipaas.ClientManager.setXmlParser(new XmlReader(xml));
		root.processResponse(handler);
	}

	@Test
	public void taskIsReadWithItsAttributesAndUserEvents() {
		process("<xml id=\"MGDATA\"><task taskid=\"T1\" id=\"7\" ctl_idx=\"1,0\" mainprg=\"Y\">"
				+ "<event eventtype=\"I\" internalevent=\"34\"/><event eventtype=\"T\" seconds=\"5\">"
				+ "<taskDefinitionId ctl_idx=\"1\" programIsn=\"3\" taskIsn=\"2\"/></event></task></xml>",
				new TaskResultHandler());

		assertEquals(1, root.getTasksCount());
		ClientTask task = root.getTask();
		assertEquals("T1", task.getTaskName());
		assertEquals(7, task.getTaskId());
		// getCompIdx gives the first number of ctl_idx "1,0".
		assertEquals(1, task.getCompIdx());
		assertTrue(task.isMainProgramValue());
		assertTrue(task.isReady());
		assertEquals(2, task.getUserEvents().size());
		assertEquals(34, task.getUserEvent(0).getEventCode(true));
		assertEquals(5, task.getUserEvent(1).getSeconds());
		// The timer event's taskDefinitionId attributes ctl_idx, programIsn and taskIsn give
		// TaskKey(1, 3, 2).
		assertEquals(new com.torrazo.unipaas.management.tasks.TaskKey(1, 3, 2), task.getUserEvent(1).getTaskKey());
		assertSame(task, TaskManager.getInstance().getTaskById("T1"));
		assertSame(task, TaskManager.getInstance().getMainProg(1));
	}

	@Test
	public void laterResponseUpdatesTheTaskItNames() {
		process("<xml><task taskid=\"T1\" id=\"7\" ctl_idx=\"1,0\"></task></xml>", new TaskResultHandler());
		ClientTask task = root.getTask();
		// A task read without a mode attribute starts in mode 'M'.
		assertEquals('M', task.getMode());

		process("<xml><task taskid=\"T1\" mode=\"C\"></task></xml>", new TaskResultHandler());

		assertEquals(1, root.getTasksCount());
		assertSame(task, root.getTask());
		// The task count stays at 1 because the second element matched taskid T1 and changed only
		// its mode.
		assertTrue(task.isCreateMode());
	}

	@Test
	public void resultCommandReturnsTheValueToTheCallingTask() {
		ClientTask caller = new ClientTask(root);
		process("<xml id=\"MGDATA\"><command type=\"result\" attr=\"N\" val=\"42\"/></xml>",
				new TaskResultHandler(caller, null, null));

		// The value comes back as the string "42", and attr N gives DataType.NUMERIC.
		assertEquals("42", caller.getReturnValue());
		assertEquals(DataType.NUMERIC, caller.getReturnType());
	}

	@Test
	public void nullResultAndUnknownCommandsAreSkipped() {
		ClientTask caller = new ClientTask(root);
		caller.setReturnValue("old", DataType.ALPHA);
		TaskResultHandler handler = new TaskResultHandler(caller, null, null);
		// The unknown command is skipped, and the result marked null clears the caller's old value
		// to null even though val is 9, while hasResult still turns true.
		process("<xml><command type=\"nosuch\" val=\"1\"/><command type=\"result\" null=\"1\" val=\"9\"/></xml>", handler);

		assertTrue(handler.hasResult());
		assertNull(caller.getReturnValue());
		assertEquals(0, root.getTasksCount());
	}
}
