package com.torrazo.richclient.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the client's cached files: by URL, by file name, or as a local path.
 */
public class CacheReader {
	/** The prefix of a URL that names a file already in the local cache. */
	public static String getUrlPrefix() {
		return "file://" + CacheManager.getFolder().getPath() + "/";
	}

	/** The local path of a cached file, by its name. */
	public static String getFilePath(String fileName) {
		return new File(CacheManager.getFolder(), fileName).getPath();
	}

	/** The name of the cached file of a URL. */
	public static String getFileName(String url) {
		return CacheManager.fileNameOf(url);
	}

	/** The local path of a file below the cache folder. */
	public static String getLocalPath(String relativePath) {
		// Backslashes become slashes and leading slashes are dropped. For example, "\\img\\a.png"
		// gives MgCache/img/a.png.
		String path = relativePath.replace('\\', '/');
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return new File(CacheManager.getFolder(), path).getPath();
	}

	/** The text (UTF-8) of the cached answer of a URL; empty when it is not cached. */
	public static String read(String url) throws IOException {
		File file = CacheManager.getInstance().get(url);
		if (file == null) {
			return "";
		}
		// The buffer is sized to the file's length at the time of reading.
		byte[] content = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int n;
			// read may return fewer bytes than asked, so the loop continues until the buffer is
			// full or the stream ends.
			while (off < content.length && (n = in.read(content, off, content.length - off)) != -1) {
				off += n;
			}
		}
		finally {
			// The stream is closed even when a read throws.
			in.close();
		}
		return new String(content, "UTF-8");
	}
}
