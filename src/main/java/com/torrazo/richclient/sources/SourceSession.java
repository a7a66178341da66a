package com.torrazo.richclient.sources;

import com.torrazo.MgRIASQLiteGateway.SqliteGateway;
import com.torrazo.richclient.ClientManager;

/**
 * The session of the local database in which the sources' changes are applied.
 */
public class SourceSession {

	private SqliteGateway store() {
		return ClientManager.getInstance().getLocalStore().getDataStore();
	}

	/**
	 * Closes the open cursors and tables; with rollback, an open transaction is rolled back
	 */
	public void closeAllTables(boolean rollback) {
		// Does nothing when the store is closed, so a second call is harmless.
		if (!store().isOpen())
			return;
		// The rollback must come before close, while the store is still open.
		if (rollback)
			store().rollbackTransaction();
		store().close();
	}

	public void connect() {
		store().open();
	}
}
