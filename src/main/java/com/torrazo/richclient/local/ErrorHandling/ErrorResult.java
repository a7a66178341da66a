package com.torrazo.richclient.local.ErrorHandling;

/**
 * What to do after a failed local command.
 */
public class ErrorResult {
	private final boolean retry;

	/**
	 * Fixed at creation; ErrorHandler sets it only for a result it did not just handle.
	 */
	public ErrorResult(boolean retry) {
		this.retry = retry;
	}

	/** true when the task should handle the failed result again */
	public boolean shouldRetry() {
		return retry;
	}
}
