/*
 * Tests EventsManager with one task, T1, at TaskManager level 0. The task is read from a task tag
 * through a static XmlReader, which tearDown clears. The tests cover a server event's XML and
 * execution stack, the event command carried in the next request, queue locking, and actions the
 * task has disabled.
 */
package com.torrazo.richclient.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.richclient.tasks.TaskManager;
import com.torrazo.util.Xml.XmlReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The events manager: the queue of runtime events and the command an event that the server handles becomes.
 */
public class EventsManagerTest {

	private EventsManager manager;
	private ClientTask task;

	@Before
	public void setUp() {
		TaskManager.resetInstance();
		TaskCancelState root = new TaskCancelState(0, null, false);
		TaskManager.getInstance().addTaskState(root, 0, true);
		// fillData reads the task from this tag, so the parser must be set before it runs.
		com.torrazo.unipaas.ClientManager.setXmlParser(new XmlReader("<task taskid=\"T1\" ctl_idx=\"2,0\"></task>"));
		task = new ClientTask(root);
		root.addTask(task);
		task.fillData();
		manager = new EventsManager();
	}

	@After
	public void tearDown() {
		com.torrazo.unipaas.ClientManager.setXmlParser(null);
		TaskManager.resetInstance();
	}

	@Test
	public void eventForTheServerCarriesTheHandlersThatRan() {
		EventHandler2 event = new EventHandler2(task, true);
		event.setEventCode(1001);
		// prepareServerEvent takes the task tag, handler 4 and index 3. pushExecStack then puts
		// them on the stack that buildServerEvent writes as execstack T1,4,3.
		manager.prepareServerEvent("T1", "4", 3);
		manager.pushExecStack();

		// Unlike the factory-built command in CommandXmlTest, this one has no immediate attribute.
		assertEquals("<command type=\"event\" code=\"1001\" tag=\"T1\" location=\"1\" cmpidx=\"2\" digits=\"0\""
				+ " execstack=\"T1,4,3\"></command>", manager.buildServerEvent(event, task).toXml());
		assertEquals(3, manager.getEventCycleIndex(null, true));
		// The first call returns index 3, and a second call returns -1.
		assertEquals(-1, manager.getEventCycleIndex(null, true));
	}

	@Test
	public void queuedServerEventGoesWithTheNextRequest() {
		EventHandler2 event = new EventHandler2(task, true);
		event.setEventCode(1001);
		// The event command goes into the task's commands table instead of being sent, and
		// buildXml collects it from there.
		task.getTaskHolder().getCommandsTable().addCommand(manager.buildServerEvent(event, task));
		StringBuilder request = new StringBuilder();

		TaskManager.getInstance().buildXml(request, true);

		// The request starts with a cancel tag for level 0, followed by the queued command.
		assertEquals("<cancel level=\"0\"/><command type=\"event\" code=\"1001\" tag=\"T1\" location=\"1\" cmpidx=\"2\""
				+ " digits=\"0\"></command>", request.toString());
		request.setLength(0);
		TaskManager.getInstance().buildXml(request, true);
		// A second build holds only the cancel tag, so building the request took the command out
		// of the table.
		assertEquals("<cancel level=\"0\"/>", request.toString());
	}

	@Test
	public void lockedEventsWaitInTheQueue() {
		EventHandler2 event = new EventHandler2(task, true);
		event.setEventCode(1003);
		// While events are locked, processPendingEvents leaves the added event queued and no event
		// becomes active.
		manager.lockEvents();
		manager.addEvent(event);
		manager.processPendingEvents();
		assertEquals(1, manager.getQueueSize());
		assertNull(manager.getLastActiveEvent());

		manager.unlockEvents();
		// After unlocking, the same call takes the event off the queue and makes it the last
		// active event.
		manager.processPendingEvents();

		assertEquals(0, manager.getQueueSize());
		assertSame(event, manager.getLastActiveEvent());
	}

	@Test
	public void actionTheTaskDisabledIsNotRaised() {
		// With action 72 disabled, dispatch raises nothing; once it is enabled again, dispatch
		// raises an event with internal code 72.
		task.getActionManager().enable(72, false);
		manager.dispatch(task, 72);
		assertNull(manager.getLastActiveEvent());

		task.getActionManager().enable(72, true);
		manager.dispatch(task, 72);
		assertEquals(72, ((EventHandler2) manager.getLastActiveEvent()).getInternalCode());
	}
}
