package com.torrazo.richclient.local.ErrorHandling;

import com.torrazo.richclient.local.data.LocalDataManager;
import com.torrazo.richclient.util.OperationResult;
import com.torrazo.util.Logger;

/**
 * Handles the failed results of a task's local commands: logs them and lets the task
 * handle a result it has not handled yet.
 */
public class ErrorHandler {
	private LocalDataManager owner;
	private OperationResult lastHandled;

	public void setOwner(LocalDataManager owner) {
		this.owner = owner;
	}

	public ErrorResult handle(OperationResult result) {
		Logger.getInstance().writeErrorToLog(String.format("local data command failed: %1$s", result.getErrorMessage()));
		// Results are compared by identity: the same result object handled twice in a row never
		// asks for a retry. A result with no owner or no owner task never does either.
		boolean first = result != lastHandled && owner != null && owner.getTask() != null;
		lastHandled = result;
		return new ErrorResult(first);
	}
}
