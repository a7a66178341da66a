package com.torrazo.richclient.commands.ClientToServer;

/**
 * What a task's error handler does with the open transaction next.
 */
public enum TransactionAction {
	/**
	 * With NONE the transaction is left as it is; with ROLLBACK it is rolled back.
	 */
	NONE, ROLLBACK
}
