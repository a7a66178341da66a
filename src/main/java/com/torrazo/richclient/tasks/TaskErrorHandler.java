package com.torrazo.richclient.tasks;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.richclient.commands.ClientToServer.TransactionAction;

/**
 * What a nested task does after an error in its record: by default it stays on the record ('P'); after a rollback
 * it starts its transaction again from the task ('R'), or does nothing ('O') when no transaction was open.
 */
public class TaskErrorHandler {

	private final ClientTask task;
	private TransactionAction nextAction = TransactionAction.NONE;

	public TaskErrorHandler(ClientTask task) {
		this.task = task;
	}

	public void setNextAction(TransactionAction action) {
		nextAction = action;
	}

	/**
	 * @param consume whether the action is used up (the next error gets the default again)
	 * @return 'R' after a rollback, otherwise 'P'
	 */
	public char getNextAction(boolean consume) {
		// Only ROLLBACK maps to 'R'; NONE and every other action give the default 'P'.
		char action = nextAction == TransactionAction.ROLLBACK ? 'R' : 'P';
		// Without consume the action stays set, so a later call still answers 'R'.
		if (consume) {
			nextAction = TransactionAction.NONE;
		}
		return action;
	}

	/**
	 * A rollback of a task that had no open transaction leaves nothing to start again: the action becomes 'O'.
	 */
	public void resolveNextAction(ValueHolder action) {
		// action.value must hold a Character. Only 'R' can change; 'P' passes through as it is.
		if (((Character) action.value).charValue() == 'R' && !task.isTransMode()) {
			action.value = 'O';
		}
	}
}
