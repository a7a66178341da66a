package com.torrazo.richclient.cache;

import com.torrazo.core.CoreApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The client's cache of the server's files: each URL's answer kept as a file in the app's cache folder.
 */
public class CacheManager {
	/**
	 * Created on first use; resetInstance drops it, so the next getInstance starts with default
	 * settings and an empty map.
	 */
	private static CacheManager instance;

	private final CacheSettings settings = new CacheSettings();
	private final Map<String, File> files = new HashMap<String, File>();

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	public static synchronized void resetInstance() {
		instance = null;
	}

	public static CacheSettings getSettings() {
		return getInstance().settings;
	}

	/** The folder of the cached files. */
	public static File getFolder() {
		File folder = new File(CoreApplication.getInstance().getCacheDir(), "MgCache");
		// The folder is created on each call, so callers can write into it at once; an existing
		// folder is left as it is.
		folder.mkdirs();
		return folder;
	}

	/**
	 * The local file name of a URL: its last path segment; a URL with a query gets the query's hash after the name,
	 * so that the answers to different queries are kept apart.
	 */
	static String fileNameOf(String url) {
		String path = url;
		String suffix = "";
		int query = path.indexOf('?');
		if (query != -1) {
			// The hash covers the query with its '?'. For example, ".../img.png?v=2" gives
			// "img.png_" followed by the hex hash of "?v=2".
			suffix = "_" + Integer.toHexString(path.substring(query).hashCode());
			path = path.substring(0, query);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		// A URL ending in '/' gives an empty name, and its query suffix is dropped; put refuses
		// such URLs.
		return name.isEmpty() ? name : name + suffix;
	}

	/** Whether a URL (or a file name) is in the cache. */
	public synchronized boolean isCached(String url) {
		// The map is checked first, then the folder, so a file written by an earlier instance
		// still counts as cached.
		return files.containsKey(url) || new File(getFolder(), fileNameOf(url)).isFile();
	}

	/** Keeps a URL's content; returns false when caching is off or the content could not be written. */
	public synchronized boolean put(String url, byte[] content) {
		// The limit is in KB. With a limit of 100, up to 102400 bytes are kept. The 1024L
		// multiplication is done in long, so it cannot overflow int.
		if (!settings.isEnabled() || fileNameOf(url).isEmpty()
				|| (settings.getLimit() > 0 && content.length > settings.getLimit() * 1024L)) {
			return false;
		}
		File file = new File(getFolder(), fileNameOf(url));
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(content);
			out.close();
			// The map is updated only after the write has succeeded.
			files.put(url, file);
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/** The cached file of a URL, or null. */
	public synchronized File get(String url) {
		// The map's file is used first; otherwise the file is found by the name derived from the
		// URL.
		File file = files.get(url);
		if (file == null) {
			file = new File(getFolder(), fileNameOf(url));
		}
		// Null unless the file exists as a regular file.
		return file.isFile() ? file : null;
	}

	public synchronized void remove(String url) {
		// The map entry is dropped even when the file is already gone.
		File file = files.remove(url);
		if (file == null) {
			file = new File(getFolder(), fileNameOf(url));
		}
		if (file.isFile()) {
			file.delete();
		}
	}
}
