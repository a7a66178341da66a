package com.torrazo.richclient.local.data.cursor;

import com.torrazo.richclient.local.data.gatewaytypes.data.CursorData;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.util.AccessMode;

/**
 * Creates cursors over all the columns of a table, ordered by the given key
 * (without one, by the table's primary key).
 */
public class CursorFactory {
	private final KeyDefinition sortKey;

	public CursorFactory(KeyDefinition sortKey) {
		this.sortKey = sortKey;
	}

	public Cursor2 createCursor(TableDefinition table, AccessMode access) {
		CursorData definition = new CursorData(table);
		// Without a sort key the definition keeps the key that new CursorData(table) gave it.
		if (sortKey != null)
			definition.keyDefinition = sortKey;
		return new Cursor2(definition, access);
	}
}
