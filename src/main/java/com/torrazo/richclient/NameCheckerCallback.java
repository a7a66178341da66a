package com.torrazo.richclient;

import com.torrazo.unipaas.NameChecker;

/**
 * Tells whether a text is a valid name (of a variable, a file on the server): a letter or _, then letters, digits, _, . or -.
 */
public class NameCheckerCallback implements NameChecker {
	private final GuiEventHandler handler;

	public NameCheckerCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public boolean isValid(String name) {
	// A null or empty name is invalid; "_a.b-1" passes, "1a" does not.
	return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.-]*");
}
}
