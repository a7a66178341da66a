package com.torrazo.richclient;

import com.torrazo.richclient.tasks.ClientTask;
import com.torrazo.richclient.tasks.TaskCancelState;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The logical transactions of the task states: which task owns each state's transaction, and a lock that keeps them
 * while a task is being run.
 */
public class TransactionManager {
	/**
	 * Keyed by identity: two equal states are still separate transactions.
	 */
	private final Map<TaskCancelState, ClientTask> owners = new IdentityHashMap<TaskCancelState, ClientTask>();
	private boolean locked;

	/** Keeps all transactions as they are until unlocked. */
	public synchronized void lockAll() {
		// lockAll and setLocked(true) do the same; only setLocked(false) unlocks.
		locked = true;
	}

	public synchronized void setLocked(boolean locked) {
		this.locked = locked;
	}

	public synchronized boolean isLocked() {
		return locked;
	}

	/** Ends the logical transaction of a task state (unless the transactions are locked). */
	public synchronized void endLogicalTransaction(TaskCancelState state) {
		// While locked, ending is ignored, not deferred: the owner stays after unlocking.
		if (!locked && state != null) {
			owners.remove(state);
		}
	}

	/** The task just started joins the state's logical transaction; it owns it when the state has no owner yet. */
	public synchronized void syncLogicalTransaction(TaskCancelState state, ClientTask task) {
		// The first task keeps ownership; later tasks joining the state change nothing.
		if (state != null && task != null && !owners.containsKey(state)) {
			owners.put(state, task);
		}
	}

	public synchronized ClientTask getOwner(TaskCancelState state) {
		return owners.get(state);
	}
}
