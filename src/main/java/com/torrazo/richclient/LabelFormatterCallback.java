package com.torrazo.richclient;

import com.torrazo.unipaas.LabelFormatter;

/**
 * Labels are shown in the user's language; a message key (MessageKeys) is shown as its message.
 */
public class LabelFormatterCallback implements LabelFormatter {
	private final GuiEventHandler handler;

	public LabelFormatterCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public String format(String label) {
	// A null label stays null.
	if (label == null)
		return null;
	String message = RichClientManager.getInstance().getLanguageData().getMessage(label);
	// A label that is no message key is translated as it stands.
	return RichClientManager.getInstance().getLanguageData().translate(message != null ? message : label);
}
}
