package com.torrazo.unipaas.management.gui;

/**
 * An entry of the help table of a task: the text shown in the status bar.
 */
public class StatusEntry {
	private final String text;

	/**
	 * text is kept as given; HelpTable passes "" for an element without text.
	 */
	public StatusEntry(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
