package com.torrazo.richclient.sources;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.ClientMode;
import com.torrazo.richclient.cache.CacheManager;
import com.torrazo.richclient.local.LocalDatabase;

import java.util.Hashtable;

/**
 * The application's sources (task definitions, data source definitions and other files):
 * kept in the local database once fetched, read from there when the client works offline.
 */
public class SourceManager {
	private static SourceManager instance;

	private final Cache cache = new Cache();
	private final Config config = new Config();
	private final SourceSession session = new SourceSession();

	public static synchronized SourceManager getInstance() {
		if (instance == null)
			instance = new SourceManager();
		return instance;
	}

	/**
	 * The content of a source: from the local database, else fetched and kept
	 */
	public byte[] getSource(String url, boolean required) {
		byte[] content = cache.entries.get(url);
		// Lookup order: memory, then the local database while it is open, then the server through
		// ClientMode.
		if (content == null && LocalDatabase.getInstance().isOpen())
			content = LocalDatabase.getInstance().readCachedFile(url, false);
		if (content == null) {
			content = ClientMode.getContent(url, required);
		}
		// Only found content is kept, so a miss is asked for again next time.
		if (content != null)
			cache.entries.put(url, content);
		return content;
	}

	public byte[] getSourceContent(String fileName, boolean required) {
		return getSource(fileName, required);
	}

	/** forgets the sources */
	public void clear() {
		cache.entries.clear();
		// Clearing also turns off the check of the local tables.
		config.enabled = false;
	}

	/**
	 * Loads the local database's metadata and reads the sources again from the cache
	 */
	public void refresh() {
		LocalDatabase database = LocalDatabase.getInstance();
		database.load();
		// Only urls already in memory are read again. One that the database lacks keeps its memory
		// copy.
		for (String url : new java.util.ArrayList<String>(cache.entries.keySet())) {
			byte[] content = database.readCachedFile(url, false);
			if (content != null)
				cache.entries.put(url, content);
		}
	}

	/**
	 * Keeps the sources in the cache and the application's version in the local database
	 */
	public void save() {
		// Every source in memory goes to the cache, not only changed ones.
		for (java.util.Map.Entry<String, byte[]> entry : cache.entries.entrySet())
			CacheManager.getInstance().put(entry.getKey(), entry.getValue());
		LocalDatabase database = LocalDatabase.getInstance();
		database.saveMetaData(ClientManager.getInstance().getPrgName(), database.getRemoteObject());
	}

	public Cache getCache() {
		return cache;
	}

	public Config getConfig() {
		return config;
	}

	public SourceSession getSession() {
		return session;
	}

	/** the sources kept, by their url */
	public static class Cache {
		/**
		 * A Hashtable takes no null values, hence the null check before each put.
		 */
		private final Hashtable<String, byte[]> entries = new Hashtable<String, byte[]>();

		public Hashtable<String, byte[]> getEntries() {
			return entries;
		}
	}

	/** whether the local tables must be checked against the sources: set when they could not be converted */
	public static class Config {
		private boolean enabled;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}
}
