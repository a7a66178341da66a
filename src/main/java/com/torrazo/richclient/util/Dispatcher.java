package com.torrazo.richclient.util;

import com.torrazo.richclient.OfflineBuffer;
import com.torrazo.util.Xml.XmlReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity monitor: the client's events, operations, messages and errors are collected as log entries
 * and sent to the server with the next client log. The entries appendTo writes are in flight until the
 * server's response confirms them (setActive(false)); entries still in flight are written again with the next log.
 */
public class Dispatcher {
	private static Dispatcher instance;

	/**
	 * entries: collected since the last appendTo. inFlight: written but not yet confirmed.
	 */
	private final List<String> entries = new ArrayList<String>();
	private final List<String> inFlight = new ArrayList<String>();
	private boolean active;
	private int updateStatus;
	private OfflineBuffer current;

	public static synchronized Dispatcher getInstance() {
		if (instance == null)
			instance = new Dispatcher();
		return instance;
	}

	public static synchronized void resetInstance() {
		instance = null;
	}

	/** true while a written log waits for the server's response; false confirms it */
	public synchronized void setActive(boolean active) {
		// Clearing on false is the confirmation: those entries are not written again.
		this.active = active;
		if (!active)
			inFlight.clear();
	}

	public synchronized boolean isEmpty() {
		return entries.isEmpty() && inFlight.isEmpty();
	}

	/** the status (0 before, 1 after) of the field update the next operation entry reports */
	public synchronized void setUpdateStatus(int status) {
		updateStatus = status;
	}

	/** an internal event; phase 0 when raised, 1 when handled */
	public void notifyEvent(int eventCode, int phase) {
		add("<event code=\"" + eventCode + "\" phase=\"" + phase + "\"/>");
	}

	public void notifyControlEvent(int eventCode, String controlName, int phase) {
		add("<event code=\"" + eventCode + "\" control=\"" + XmlReader.escape(controlName) + "\" phase=\"" + phase + "\"/>");
	}

	public void notifyFieldEvent(int eventCode, int fieldId, int phase) {
		add("<event code=\"" + eventCode + "\" field=\"" + fieldId + "\" phase=\"" + phase + "\"/>");
	}

	public void notifyHandlerEvent(Object eventCode, int phase) {
		add("<handler event=\"" + XmlReader.escape(String.valueOf(eventCode)) + "\" phase=\"" + phase + "\"/>");
	}

	public void notifyOperation(Object operation, Object taskMode, Object direction, boolean starting) {
		logOperation(operation, taskMode, direction, starting);
	}

	public void logOperation(Object operation, Object taskMode, Object direction, boolean starting) {
		int status;
		synchronized (this) {
			// Read under the lock, but the entry is built outside it; add takes the lock again.
			status = updateStatus;
		}
		add("<operation name=\"" + XmlReader.escape(String.valueOf(operation)) + "\" mode=\""
				+ XmlReader.escape(String.valueOf(taskMode)) + "\" direction=\"" + XmlReader.escape(String.valueOf(direction))
				+ "\" start=\"" + (starting ? 1 : 0) + "\" update=\"" + status + "\"/>");
	}

	public void logMessage(String message) {
		add("<message text=\"" + XmlReader.escape(message) + "\"/>");
	}

	public void logError(String error) {
		add("<error text=\"" + XmlReader.escape(error) + "\"/>");
	}

	/** the offline log (of another context) the next client log goes with */
	public synchronized void setCurrent(OfflineBuffer buffer) {
		current = buffer;
	}

	/**
	 * appends the collected entries as a &lt;clientlog&gt; element (with the context of the offline log set by
	 * setCurrent) and empties the collection
	 */
	public synchronized void appendTo(StringBuilder out) {
		out.append("<clientlog");
		// The context group goes with this log only; current is cleared right after.
		if (current != null)
			out.append(" ctxgroup=\"").append(current.getContextGroupId()).append('"');
		out.append('>');
		current = null;
		// When the last log was not confirmed, its entries stay and are written again ahead of the
		// new ones.
		if (!active)
			inFlight.clear();
		inFlight.addAll(entries);
		entries.clear();
		for (String entry : inFlight)
			out.append(entry);
		out.append("</clientlog>");
		// Every written log waits for confirmation, even one with no entries.
		active = true;
	}

	private synchronized void add(String entry) {
		// The time is taken when the entry is added, not when it is sent.
		entries.add("<entry time=\"" + System.currentTimeMillis() + "\">" + entry + "</entry>");
	}
}
