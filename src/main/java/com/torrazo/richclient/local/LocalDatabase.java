package com.torrazo.richclient.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.CommandsProcessor;
import com.torrazo.richclient.RequestScope;
import com.torrazo.richclient.RequestType;
import com.torrazo.richclient.cache.CacheManager;
import com.torrazo.richclient.rt.ChangeListener;
import com.torrazo.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The local database file: opens, loads and resets its metadata (the version of the application
 * it was made for and the remote object), and reads the application's cached files. As the commands
 * processor of offline work, it runs the requests queued for the local data.
 */
public class LocalDatabase implements CommandsProcessor {
	public static final String FILE_NAME = "MgLocal.db";
	private static final String METADATA = "MG_METADATA";

	/**
	 * The instance is created and reset under the class lock; the other methods take no lock.
	 */
	private static LocalDatabase instance;

	private final String filePath;
	private SQLiteDatabase database;
	private String version;
	private String remoteObject;
	private final List<Runnable> pendingRequests = new ArrayList<Runnable>();
	private String serverUrl;

	private LocalDatabase(String filePath) {
		this.filePath = filePath;
	}

	public static synchronized LocalDatabase getInstance() {
		if (instance == null) {
			CoreApplication app = CoreApplication.getInstance();
			// Without a running application the path is null and the database is kept in memory.
			instance = new LocalDatabase(app == null ? null : app.getDatabasePath(FILE_NAME).getPath());
		}
		return instance;
	}

	public static synchronized void resetInstance() {
		if (instance != null)
			instance.close();
		// Closed before it is dropped. The next getInstance makes a fresh instance with no
		// metadata loaded.
		instance = null;
	}

	/** the database file; null for a database kept in memory */
	public String getFilePath() {
		return filePath;
	}

	/** true when the local database exists */
	public boolean isOpen() {
		// Also true for a file that exists but is not open; an in-memory database counts only
		// while open.
		return database != null && database.isOpen() || filePath != null && new File(filePath).exists();
	}

	private SQLiteDatabase db() {
		if (database == null || !database.isOpen()) {
			// The parent folders are made first, so the file can be created where its folder does
			// not exist yet.
			if (filePath != null && new File(filePath).getParentFile() != null)
				new File(filePath).getParentFile().mkdirs();
			// Reached again after close, which reopens the same file.
			database = filePath == null ? SQLiteDatabase.create(null) : SQLiteDatabase.openOrCreateDatabase(filePath, null);
			// Run on every open, so metadata reads and writes never meet a missing table.
			database.execSQL("CREATE TABLE IF NOT EXISTS " + METADATA + " (name TEXT PRIMARY KEY, value TEXT)");
		}
		return database;
	}

	public void close() {
		if (database != null)
			database.close();
		database = null;
	}

	/**
	 * Loads the metadata
	 */
	public void load() {
		// Until load or saveMetaData runs, version and remote object are null.
		version = readMetaData("version");
		remoteObject = readMetaData("remoteObject");
	}

	private String readMetaData(String name) {
		Cursor c = db().rawQuery("SELECT value FROM " + METADATA + " WHERE name = ?", new String[] { name });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private void writeMetaData(String name, String value) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		// The name is the primary key, so writing a name again replaces its value and keeps one
		// row per name.
		db().insertWithOnConflict(METADATA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void saveMetaData(String version, String remoteObject) {
		this.version = version;
		this.remoteObject = remoteObject;
		writeMetaData("version", version);
		writeMetaData("remoteObject", remoteObject);
	}

	/**
	 * Forgets the metadata, so that the sources are loaded from the server again
	 */
	public void resetMetaData() {
		// Deletes every row but keeps the table; afterwards isRemoteObjectLoaded is false.
		db().delete(METADATA, null, null);
		version = null;
		remoteObject = null;
	}

	public String getVersion() {
		return version;
	}

	public boolean isRemoteObjectLoaded() {
		return remoteObject != null;
	}

	public String getRemoteObject() {
		return remoteObject;
	}

	/**
	 * @return the content of a cached file, null when it is not cached
	 */
	public byte[] readCachedFile(String fileName, boolean required) {
		File file = CacheManager.getInstance().get(fileName);
		if (file != null) {
			try {
				// An unreadable file is logged and then treated as not cached.
				return Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				Logger.getInstance().writeExceptionToLog(e, fileName);
			}
		}
		// Only a required file logs its absence. An unreadable required file is logged twice: the
		// exception, then "not found".
		if (required)
			Logger.getInstance().writeErrorToLog(String.format("cached file not found: %1$s", fileName));
		return null;
	}

	public void addRequest(Runnable request) {
		pendingRequests.add(request);
	}

	public boolean hasPendingRequests() {
		return !pendingRequests.isEmpty();
	}

	/**
	 * Runs the queued requests; NO_TASKS_OR_COMMANDS runs none
	 */
	@Override
	public void execute(RequestScope scope) {
		if (scope == RequestScope.NO_TASKS_OR_COMMANDS)
			return;
		// Each request is removed before it runs. A request queued while the loop runs also runs,
		// and a throwing request leaves the rest queued.
		while (!pendingRequests.isEmpty())
			pendingRequests.remove(0).run();
	}

	@Override
	public void executeRequest(RequestScope scope, RequestType type, ChangeListener listener) {
		execute(scope);
	}

	/** offline, files are read from the cache */
	@Override
	public byte[] fetchBytes(String url, boolean isExpression) {
		// An expression's file is optional, so its absence is not logged.
		return readCachedFile(url, !isExpression);
	}

	/** the local database serves no server: the url is kept for when the client goes online */
	@Override
	public void setServerUrl(String url) {
		serverUrl = url;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	/** one session at a time works on the local database */
	@Override
	public boolean canRunParallel() {
		return false;
	}
}
