package com.torrazo.richclient;

import com.torrazo.unipaas.StringTranslator;

/**
 * Translates the application's texts by the language data (MLS).
 */
public class StringTranslatorCallback implements StringTranslator {
	private final GuiEventHandler handler;

	public StringTranslatorCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public String translate(String value) {
	// Unlike LabelFormatterCallback, the value is not looked up as a message key first.
	return RichClientManager.getInstance().getLanguageData().translate(value);
}
}
