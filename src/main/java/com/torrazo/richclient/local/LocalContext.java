package com.torrazo.richclient.local;

import com.torrazo.MgRIASQLiteGateway.SqliteGateway;
import com.torrazo.richclient.local.application.DataSources.DataSourceCollection;
import com.torrazo.richclient.local.application.DataSources.DataSourceParser2;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.richclient.local.data.gateways.storage.StorageConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's local store: the local database, the data source definitions it holds,
 * the storage converters and the buffer of requests kept while offline.
 */
public class LocalContext {
	private final StorageConverter converter = new StorageConverter();
	private SqliteGateway dataStore;
	private DataSourceCollection dataSources = new DataSourceCollection();
	private Object fallback;
	private final List<Object> buffer = new ArrayList<Object>();

	/**
	 * The local database, in the local database's file
	 */
	public SqliteGateway getDataStore() {
		if (dataStore == null)
			dataStore = new SqliteGateway(LocalDatabase.getInstance().getFilePath(), converter);
		return dataStore;
	}

	public StorageConverter getConverter() {
		return converter;
	}

	public DataSourceCollection getDataSources() {
		return dataSources;
	}

	public void setDataSources(DataSourceCollection dataSources) {
		this.dataSources = dataSources;
	}

	/**
	 * Keeps the data source definitions (a DBHS element of the server's answer) and creates their local tables
	 * that don't exist yet
	 */
	public void loadDataSources(byte[] xml) {
		DataSourceCollection sources = new DataSourceCollection();
		new DataSourceParser2(xml, sources);
		setDataSources(sources);
		for (TableDefinition table : sources.getTables().values())
			if (!CommandFactory.createFileExistCommand(table.getName(), table, this).execute().isSuccess())
				CommandFactory.createCreateTableCommand(table.getName(), table, this).execute();
	}

	/** the store to use when the local one can't serve (none after a failed conversion) */
	public Object getFallback() {
		return fallback;
	}

	public void setFallback(Object fallback) {
		this.fallback = fallback;
	}

	/** requests kept while offline, to be sent to the server */
	public List<Object> getBuffer() {
		return buffer;
	}
}
