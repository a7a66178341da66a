/*
 * Builds TaskManager level 0 with a main task T1 parsed from XML, and puts program PRG2 in the
 * SourceManager cache. It then runs a RunTaskCommand from T1 and checks the task state at level 1.
 * The singletons and static parser set here are reset in tearDown, so other tests start clean.
 */
package com.torrazo.richclient.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.commands.ServerToClient.RunTaskCommand;
import com.torrazo.richclient.sources.SourceManager;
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
 * The server's run-task command: the called program is loaded at a new level and starts, its caller waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class RunTaskCommandTest {

	private TaskCancelState root;
	private ClientTask caller;

	@Before
	public void setUp() throws Exception {
		TaskManager.resetInstance();
		root = new TaskCancelState(0, null, false);
		// Level 0 holds the root state, so the called program is expected at the next level, 1.
		TaskManager.getInstance().addTaskState(root, 0, true);
		XmlReader xml = ClientManager.getInstance().getXmlParser();
		// The unipaas layer reads through a static parser and environment, so both point at the
		// rich client's own before the task XML is processed.
		com.torrazo.unipaas.ClientManager.setXmlParser(xml);
		com.torrazo.unipaas.ClientManager.setEnvironment(ClientManager.getInstance().getEnvDictionary());
		xml.setXmlData("<xml><task taskid=\"T1\" id=\"1\" ctl_idx=\"0,0\" mainprg=\"Y\"></task></xml>");
		// Index 0 places the parser at the start of the XML, so processResponse reads the task
		// tag.
		xml.setCurrIndex(0);
		root.processResponse(null);
		caller = root.getTask();
		// The command's object attribute, PRG2, is found through this cache entry. Its task T2 is
		// what the test expects at level 1.
		SourceManager.getInstance().getCache().getEntries().put("PRG2",
				"<xml><task taskid=\"T2\" id=\"2\" ctl_idx=\"0,0\"></task></xml>".getBytes("UTF-8"));
	}

	@After
	public void tearDown() {
		// Removes the cache entry and clears the static parser, which would otherwise outlive the
		// test.
		SourceManager.getInstance().getCache().getEntries().remove("PRG2");
		com.torrazo.unipaas.ClientManager.setXmlParser(null);
		TaskManager.resetInstance();
	}

	@Test
	public void calledProgramRunsAtTheNextLevel() {
		RunTaskCommand command = new RunTaskCommand();
		command.setAttribute("callingtask", "T1");
		command.setAttribute("object", "PRG2");
		// A modal value of 1 goes with a blocking command and a modal new level, as the assertions
		// check.
		command.setAttribute("modal", "1");
		assertTrue(command.isBlocking());

		// A null argument is enough: everything the command uses comes from its attributes and the
		// state built in setUp.
		command.execute(null);

		TaskCancelState level = TaskManager.getInstance().getTaskState(1);
		assertEquals(1, level.getTasksCount());
		ClientTask called = level.getTask();
		assertEquals("T2", called.getTaskName());
		assertTrue(level.isModal());
		assertTrue(called.isStarted());
		// The new level becomes the current one, and the called task owns its transaction.
		assertSame(level, TaskManager.getInstance().getCurrentTaskState());
		assertSame(called, ClientManager.getInstance().getTransactionManager().getOwner(level));
		// The caller stays open, waiting below the called program.
		assertFalse(caller.isClosing());
	}
}
