package com.torrazo.richclient;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.remote.RemoteServerSession;
import com.torrazo.util.ConnectionStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The client activity logs of a context kept in a file while they can't go to the server; sent with the next requests
 * (or at the next session's start) and then cleared.
 */
public class OfflineBuffer {
	private static final String SUFFIX = ".log";

	private final long contextGroupId;
	private final File file;

	public OfflineBuffer(long contextGroupId) {
		this.contextGroupId = contextGroupId;
		// One file per context, named by its id: context 42 is kept in OfflineLogs/42.log.
		this.file = new File(getFolder(), contextGroupId + SUFFIX);
	}

	private static File getFolder() {
		File folder = new File(CoreApplication.getInstance().getFilesDir(), "OfflineLogs");
		// Made on each use so that writes find the folder; the result of mkdirs is ignored.
		folder.mkdirs();
		return folder;
	}

	/** The paths of the log files of all contexts. */
	public static Iterator<String> keys() {
		List<String> paths = new ArrayList<String>();
		File[] files = getFolder().listFiles();
		if (files != null) {
			// Sorted by path, so the order is the same between calls; names sort as text, "10.log"
			// before "9.log".
			Arrays.sort(files);
			for (File f : files) {
				if (f.getName().endsWith(SUFFIX)) {
					paths.add(f.getPath());
				}
			}
		}
		return paths.iterator();
	}

	/** The buffer of a log file (its context is the file's name). */
	public static OfflineBuffer load(String path) {
		String name = new File(path).getName();
		// The name must be a number followed by .log; any other name throws NumberFormatException.
		return new OfflineBuffer(Long.parseLong(name.substring(0, name.length() - SUFFIX.length())));
	}

	public static boolean hasPendingLogs() {
		// True while any context has a log file, even an empty one.
		return keys().hasNext();
	}

	public long getContextGroupId() {
		return contextGroupId;
	}

	/** Whether the logs can go to the server now (the session is connected). */
	public boolean isReady() {
		return RemoteServerSession.getInstance().getConnectionStatus() == ConnectionStatus.SUCCESS;
	}

	public synchronized void write(String data) {
		try {
			// Appends; the file is created on the first write.
			FileOutputStream out = new FileOutputStream(file, true);
			out.write(data.getBytes("UTF-8"));
			out.close();
		}
		catch (IOException e) {
			throw new IllegalStateException("Can't write the offline log " + file, e);
		}
	}

	public synchronized boolean isEmpty() {
		// A missing file counts as empty, so after clear() the buffer is empty.
		return !file.isFile() || file.length() == 0;
	}

	public synchronized String getContent() {
		if (isEmpty()) {
			return "";
		}
		// The log is read whole into memory, so its length must fit an int.
		byte[] content = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			int off = 0;
			int n;
			// read may return fewer bytes than asked; loop until the array is full or the file
			// ends.
			while (off < content.length && (n = in.read(content, off, content.length - off)) != -1) {
				off += n;
			}
			in.close();
			return new String(content, "UTF-8");
		}
		catch (IOException e) {
			throw new IllegalStateException("Can't read the offline log " + file, e);
		}
	}

	public synchronized void clear() {
		file.delete();
	}
}
