package com.torrazo.richclient.local;

import com.torrazo.MgRIASQLiteGateway.SqliteGateway;
import com.torrazo.richclient.cache.CacheManager;
import com.torrazo.richclient.local.application.DataSources.Converter.DataSourceConverter;
import com.torrazo.richclient.local.application.DataSources.DataSourceCollection;
import com.torrazo.richclient.local.application.DataSources.DataSourceParser;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.richclient.local.data.gateways.storage.StorageConverter;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * The client's local store: the local database, the data source definitions it holds,
 * the storage converters and the buffer of requests kept while offline.
 */
public class LocalContext {
	/** the cached file that keeps the data source definitions loaded last */
	private static final String DEFINITIONS = "dbhs.xml";

	private final StorageConverter converter = new StorageConverter();
	private SqliteGateway dataStore;
	private DataSourceCollection dataSources = new DataSourceCollection();
	private Object fallback;
	/**
	 * One list for the context's whole life; callers add to and drain the returned list itself.
	 */
	private final List<Object> buffer = new ArrayList<Object>();

	/**
	 * The local database, in the local database's file
	 */
	public SqliteGateway getDataStore() {
		// Made on first use, so the database path is read only when the store is first needed.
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
	 * Keeps the data source definitions (a DBHS element of the server's answer), converts the local tables whose
	 * definition changed since the definitions loaded before (they keep their rows) and creates the local tables
	 * that don't exist yet
	 */
	@SneakyThrows
	public void loadDataSources(byte[] xml) {
		// The parser's constructor fills the collection it is given.
		DataSourceCollection sources = new DataSourceCollection();
		new DataSourceParser(xml, sources);
		// Read before the new definitions are put in the cache under the same name, or the old
		// ones would be lost.
		byte[] loaded = LocalDatabase.getInstance().readCachedFile(DEFINITIONS, false);
		// the definitions are kept as a cached file, which the remote object names to the converter
		CacheManager.getInstance().put(DEFINITIONS, xml);
		// The version is kept as it is; only the remote object changes, to name the definitions
		// file.
		LocalDatabase.getInstance().saveMetaData(LocalDatabase.getInstance().getVersion(), "<dbhDataIdsUrl val=\"" + DEFINITIONS + "\"/>");
		// On a first load nothing is cached yet, so no conversion runs and the tables are only
		// created.
		if (loaded != null) {
			DataSourceCollection old = new DataSourceCollection();
			new DataSourceParser(loaded, old);
			DataSourceConverter converter = new DataSourceConverter();
			converter.setCachedBytes(loaded);
			converter.handleRepositoryChanges(old, DEFINITIONS);
			converter.executeConverterCommands();
		}
		// Set only after the conversion. A parse or conversion failure throws first, unchecked
		// through SneakyThrows, and leaves the previous collection in place.
		setDataSources(sources);
		// A table is created only when the file-exist command fails, so existing tables keep their
		// rows.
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
