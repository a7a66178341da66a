package com.torrazo.richclient;

import com.torrazo.richclient.local.LocalDatabase;
import com.torrazo.richclient.remote.RemoteServerSession;
import com.torrazo.richclient.rt.Operation;
import com.torrazo.richclient.tasks.ClientTask;

/**
 * Where the client's requests go: the remote session (application server) or the local database (offline tasks).
 */
public class ClientMode {
	/**
	 * Volatile, because the source is set and read from different threads without a lock.
	 */
	private static volatile ClientSource currentSource = ClientSource.REMOTE;

	public static ClientSource getMode() {
		return currentSource;
	}

	/**
	 * Same value as getMode.
	 */
	public static ClientSource getSource() {
		return currentSource;
	}

	public static void setCurrentSource(ClientSource source) {
		currentSource = source;
	}

	/** The processor of the current source. */
	public static CommandsProcessor getCurrent() {
		return processorOf(currentSource);
	}

	private static CommandsProcessor processorOf(ClientSource source) {
		if (source == ClientSource.LOCAL) {
			return LocalDatabase.getInstance();
		}
		return RemoteServerSession.getInstance();
	}

	/** The processor for a task: the local database for an offline task, else the current one. */
	public static CommandsProcessor forTask(ClientTask task) {
		// An offline task always goes to the local database, even while the current source is
		// remote.
		if (task != null && task.isOfflineOn()) {
			return processorOf(ClientSource.LOCAL);
		}
		return getCurrent();
	}

	public static CommandsProcessor getProcessor(Object task) {
		// Anything but a ClientTask, null included, uses the current source.
		return task instanceof ClientTask ? forTask((ClientTask) task) : getCurrent();
	}

	/** The processor for a command sent to a given target (a source), else the current one. */
	public static CommandsProcessor getProcessorForTarget(Object target) {
		// Any target that isn't a ClientSource, null included, falls back to the current source.
		return target instanceof ClientSource ? processorOf((ClientSource) target) : getCurrent();
	}

	/** The processor that runs the commands of an operation. */
	public static CommandsProcessor forOperation(Operation operation) {
		// The operation is not consulted; the result is always the current processor.
		return getCurrent();
	}

	/** Reads a file (a URL or an expression's result) through the current processor. */
	public static byte[] getContent(String url, boolean isExpression) {
		return getCurrent().fetchBytes(url, isExpression);
	}
}
