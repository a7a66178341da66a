package com.torrazo.unipaas.management.gui;

/**
 * A message dialog: its title, text and message box type.
 */
public class DialogSpec {
	/**
	 * The fields are final, so a spec cannot change once built.
	 */
	public final String title;
	public final String text;
	public final int msgType;

	public DialogSpec(String title, String text, int msgType) {
		this.title = title;
		this.text = text;
		this.msgType = msgType;
	}
}
