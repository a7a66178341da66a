package com.torrazo.richclient.local.application.DataSources;

import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The data source definitions of the application, by their key.
 */
public class DataSourceCollection {
	public final Tables tables = new Tables();
	private final MessageProvider messageProvider = new MessageProvider();

	public Tables getTables() {
		return tables;
	}

	public TableDefinition getTableDefinition(DataSourceKey key) {
		return tables.get(key);
	}

	public void addTable(TableDefinition table) {
		DataSourceKey key = table.getDataSourceKey();
		// Stored under a new key built from ctlIdx and isn; getTable finds it only if
		// DataSourceKey compares by these two values. A table with a key already present replaces
		// the old one in its old position, and listeners are still told.
		tables.put(new DataSourceKey(key.getCtlIdx(), key.getIsn()), table);
		messageProvider.tableAdded(table);
	}

	public MessageProvider getMessageProvider() {
		return messageProvider;
	}

	/** the tables by their data source key */
	public static class Tables extends LinkedHashMap<DataSourceKey, TableDefinition> {
		private static final long serialVersionUID = 1L;

		public TableDefinition getTable(int ctlIdx, int isn) {
			return get(new DataSourceKey(ctlIdx, isn));
		}
	}

	/** tells its listeners of the tables added to the collection */
	public static class MessageProvider {
		/**
		 * Listeners are called in the order they were added and are never removed.
		 */
		private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

		public void addListener(ChangeListener listener) {
			listeners.add(listener);
		}

		/**
		 * Package-private, so only addTable announces a table.
		 */
		void tableAdded(TableDefinition table) {
			for (ChangeListener listener : listeners)
				listener.tableAdded(table);
		}
	}

	/** a listener to the tables added to a collection */
	public interface ChangeListener {
		void tableAdded(TableDefinition table);
	}
}
