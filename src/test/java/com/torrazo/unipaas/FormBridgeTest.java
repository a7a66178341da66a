/*
 * Checks that FormBridge calls put ViewCommand objects on the GuiCommandQueue singleton in call
 * order, each carrying its action code, target object, line and arguments, and that
 * ClientManager.focusControl with no control queues focus on the task's form.
 */
package com.torrazo.unipaas;

import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.low.GuiCommandQueue;
import com.torrazo.unipaas.gui.low.ViewCommand;
import com.torrazo.unipaas.management.gui.BaseForm;
import com.torrazo.unipaas.management.gui.FormatterRegistryTest;
import com.torrazo.util.Xml.XmlReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class FormBridgeTest {

	private final GuiCommandQueue queue = GuiCommandQueue.getInstance();

	/**
	 * The queue is shared across tests, so each test drains it until dequeue gives null.
	 */
	@After
	public void empty() {
		while (queue.dequeue() != null)
			;
	}

	@Test
	public void commandsArriveAtTheViewQueueInTheOrderTheRuntimeGaveThem() {
		Object form = new Object();
		Object control = new Object();
		Object parent = new Object();

		// The trailing values are boxed into args in order, so false, true, 1 arrive as Boolean,
		// Boolean, Integer.
		FormBridge.addCommand(ActionCode.OPEN_FORM, form, false, true, 1);
		FormBridge.setProperty(ActionCode.PROP_SET_TEXT, control, 2, "abc");
		// The parent goes to parentObject rather than obj, and the first number argument, 5, is
		// read back by number(0).
		FormBridge.createControl(ActionCode.CREATE_EDIT, parent, null, 3, 5, null, Boolean.TRUE);
		FormBridge.dispatch(ActionCode.SET_FOCUS, control);

		ViewCommand open = (ViewCommand) queue.dequeue();
		assertEquals(ActionCode.OPEN_FORM, open.type);
		assertSame(form, open.obj);
		assertArrayEquals(new Object[] { false, true, 1 }, open.args);

		ViewCommand text = (ViewCommand) queue.dequeue();
		assertEquals(ActionCode.PROP_SET_TEXT, text.type);
		assertSame(control, text.obj);
		assertEquals(2, text.line);
		assertEquals("abc", text.str(0));

		ViewCommand create = (ViewCommand) queue.dequeue();
		assertEquals(ActionCode.CREATE_EDIT, create.type);
		assertSame(parent, create.parentObject);
		assertEquals(3, create.line);
		assertEquals(5, create.number(0));

		assertEquals(ActionCode.SET_FOCUS, ((ViewCommand) queue.dequeue()).type);
		assertNull(queue.dequeue());
	}

	@Test
	public void aFocusRequestWithoutAControlFocusesTheTasksForm() {
		// The environment and the XML parser give getOrCreateForm what it needs to build the form.
		FormatterRegistryTest.installEnvironment();
		ClientManager.setXmlParser(new XmlReader("<form name=\"Orders\"></form>"));
		ClientTask task = new ClientTask(new TaskCancelState(0, null, false));
		BaseForm form = task.getOrCreateForm(null);
		// Building the form queues commands of its own; draining them leaves only what
		// focusControl adds.
		empty();

		ClientManager.focusControl(task, null, 0);

		ViewCommand focus = (ViewCommand) queue.dequeue();
		assertEquals(ActionCode.SET_FOCUS, focus.type);
		assertSame(form, focus.obj);
		assertNull(queue.dequeue());
	}
}
