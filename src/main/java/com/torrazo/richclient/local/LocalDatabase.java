package com.torrazo.richclient.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.RequestScope;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The local database file: opens, loads and resets its metadata (the version of the application
 * it was made for and the remote object) and keeps the cached files of the application.
 * Requests queued for the local data run on execute().
 */
public class LocalDatabase {
	public static final String FILE_NAME = "MgLocal.db";
	private static final String METADATA = "MG_METADATA";
	private static final String FILES = "MG_FILES";

	private static LocalDatabase instance;

	private final String filePath;
	private SQLiteDatabase database;
	private String version;
	private String remoteObject;
	private final List<Runnable> pendingRequests = new ArrayList<Runnable>();

	private LocalDatabase(String filePath) {
		this.filePath = filePath;
	}

	public static synchronized LocalDatabase getInstance() {
		if (instance == null) {
			CoreApplication app = CoreApplication.getInstance();
			instance = new LocalDatabase(app == null ? null : app.getDatabasePath(FILE_NAME).getPath());
		}
		return instance;
	}

	public static synchronized void resetInstance() {
		if (instance != null)
			instance.close();
		instance = null;
	}

	/** the database file; null for a database kept in memory */
	public String getFilePath() {
		return filePath;
	}

	/** true when the local database exists */
	public boolean isOpen() {
		return database != null && database.isOpen() || filePath != null && new File(filePath).exists();
	}

	private SQLiteDatabase db() {
		if (database == null || !database.isOpen()) {
			if (filePath != null)
				new File(filePath).getParentFile().mkdirs();
			database = filePath == null ? SQLiteDatabase.create(null) : SQLiteDatabase.openOrCreateDatabase(filePath, null);
			database.execSQL("CREATE TABLE IF NOT EXISTS " + METADATA + " (name TEXT PRIMARY KEY, value TEXT)");
			database.execSQL("CREATE TABLE IF NOT EXISTS " + FILES + " (name TEXT PRIMARY KEY, data BLOB)");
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
		db().delete(METADATA, null, null);
		db().delete(FILES, null, null);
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
		Cursor c = db().rawQuery("SELECT data FROM " + FILES + " WHERE name = ?", new String[] { fileName });
		try {
			if (c.moveToFirst())
				return c.getBlob(0);
		} finally {
			c.close();
		}
		if (required)
			com.torrazo.util.Logger.getInstance().writeErrorToLog(String.format("cached file not found: %1$s", fileName));
		return null;
	}

	public void writeCachedFile(String fileName, byte[] content) {
		ContentValues values = new ContentValues();
		values.put("name", fileName);
		values.put("data", content);
		db().insertWithOnConflict(FILES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** the names of the cached files */
	public List<String> getCachedFileNames() {
		List<String> names = new ArrayList<String>();
		Cursor c = db().rawQuery("SELECT name FROM " + FILES, null);
		try {
			while (c.moveToNext())
				names.add(c.getString(0));
		} finally {
			c.close();
		}
		return names;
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
	public void execute(RequestScope scope) {
		if (scope == RequestScope.NO_TASKS_OR_COMMANDS)
			return;
		while (!pendingRequests.isEmpty())
			pendingRequests.remove(0).run();
	}
}
