/*
 * Exercises TaskManager levels, which are TaskCancelState objects, around a level-0 root holding
 * one main task; setUp rebuilds both after resetting the manager singleton. openLevel takes the
 * next free index, then activates a state on it, registers it and makes it current, in that order.
 * The tests cover a called task returning its exit code and value through TaskResult.process, and
 * exitToTask cancelling the levels above a task. They also cover finishing a task that has a
 * subtask, the error handler's next transaction action and the handler loop stack.
 */
package com.torrazo.richclient.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Levels of running tasks: a called task runs at the next level, ends and returns its result.
 */
public class TaskLevelsTest {

	private TaskManager manager;
	private TaskCancelState root;
	private ClientTask main;

	@Before
	public void setUp() {
		TaskManager.resetInstance();
		manager = TaskManager.getInstance();
		root = new TaskCancelState(0, null, false);
		manager.addTaskState(root, 0, true);
		main = new ClientTask(root);
		root.addTask(main);
	}

	@After
	public void tearDown() {
		TaskManager.resetInstance();
	}

	/**
	 * Every new state has root as its parent whatever level it takes; the first call gets level 1
	 * and the second level 2, as the tests check.
	 */
	private TaskCancelState openLevel(boolean modal) {
		int level = manager.getNextCancelStateIndex();
		TaskCancelState state = new TaskCancelState(level, root, modal, false);
		state.activate();
		manager.registerCancelState(state, level, false);
		manager.setCurrentCancelState(level);
		return state;
	}

	@Test
	public void calledTaskEndsAndItsResultReturns() {
		TaskCancelState level = openLevel(true);
		assertEquals(1, level.getLevel());
		ClientTask called = new ClientTask(level);
		level.addTask(called);
		// Linking main as the parent lets the return value reach main, which the last assertion
		// checks.
		called.setParentTask(main);
		called.start(false, false, null, null, false);
		called.setExitCode(2001);
		called.setReturnValue("done", com.torrazo.util.DataType.ALPHA);
		assertTrue(called.isActive());

		TaskResult result = TaskResult.process(level);

		assertSame(called, result.getSourceTask());
		assertEquals(2001, result.getExitCode());
		assertFalse(result.isExplicitlyCancelled());
		assertSame(result, level.getResult());
		assertFalse(level.isActive());
		assertEquals("done", main.getReturnValue());
	}

	@Test
	public void exitToTaskClosesTheLevelsAbove() {
		TaskCancelState first = openLevel(true);
		ClientTask t1 = new ClientTask(first);
		first.addTask(t1);
		TaskCancelState second = openLevel(false);
		assertEquals(2, second.getLevel());
		ClientTask t2 = new ClientTask(second);
		second.addTask(t2);
		t2.start(false, false, null, null, false);

		manager.exitToTask(t1);

		assertTrue(second.isCancelled());
		assertFalse(t2.isActive());
		assertNull(manager.getTaskState(2));
		assertSame(first, manager.getCurrentTaskState());
		// After level 2 is closed, the next free index is 2 again, so the index is reused rather
		// than counted upward.
		assertEquals(2, manager.getNextCancelStateIndex());
	}

	@Test
	public void subtasksEndBeforeTheirParent() {
		ClientTask sub = new ClientTask(root);
		root.addTask(sub);
		main.attachSubtask(sub, true);
		assertTrue(main.checkTask(sub));
		assertFalse(sub.checkTask(main));

		// Finishing main empties root's task list, leaving sub closing and main terminating.
		assertTrue(main.finishTask(true));

		assertEquals(0, root.getTasksCount());
		assertTrue(sub.isClosing());
		assertTrue(main.isTerminating());
	}

	@Test
	public void errorAfterARollbackStartsTheTransactionAgainOnlyWhenOneWasOpen() {
		TaskErrorHandler handler = main.getErrorHandler();
		handler.setNextAction(com.torrazo.richclient.commands.ClientToServer.TransactionAction.ROLLBACK);
		com.prirara.java.elemnts.ValueHolder action = new com.prirara.java.elemnts.ValueHolder(handler.getNextAction(true));
		assertEquals('R', action.value);
		// With no transaction open, a pending ROLLBACK, 'R', becomes 'O'; after setTransMode(true)
		// the same 'R' is left as it is.
		handler.resolveNextAction(action);
		assertEquals('O', action.value);

		main.setTransMode(true);
		action.value = 'R';
		handler.resolveNextAction(action);
		assertEquals('R', action.value);
		assertEquals('P', handler.getNextAction(false));
	}

	@Test
	public void loopStackOfAHandlerRun() {
		main.pushStackDepth();
		main.increaseLoopCounter();
		assertEquals(1, main.getStackSize());
		// leaveLoop takes the stack from 1 to 0, so the following pop has nothing left and throws
		// IllegalStateException.
		main.leaveLoop();
		assertEquals(0, main.getStackSize());
		try {
			main.popStackDepth();
			org.junit.Assert.fail();
		} catch (IllegalStateException expected) {
		}
	}
}
