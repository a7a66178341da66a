package com.torrazo.unipaas.management.gui;

/**
 * An event kept as text for an operation: the task that raises it and the event itself.
 */
public class OperationEntry {
	public final String taskName;
	public final boolean flagged;
	public final String eventText;

	/**
	 * All three values are kept as given and never change afterwards.
	 */
	public OperationEntry(String taskName, boolean flagged, String eventText) {
		this.taskName = taskName;
		this.flagged = flagged;
		this.eventText = eventText;
	}
}
