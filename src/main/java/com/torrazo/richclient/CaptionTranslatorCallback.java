/*
 * Passes captions to the rich client manager's language data for translation; a null caption is
 * returned as null without being looked up.
 */
package com.torrazo.richclient;

import com.torrazo.unipaas.StringTranslator;

/**
 * Translates captions by the language data.
 */
public class CaptionTranslatorCallback implements StringTranslator {
	private final GuiEventHandler handler;

	public CaptionTranslatorCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public String translate(String value) {
	if (value == null) {
		return null;
	}
	return RichClientManager.getInstance().getLanguageData().translate(value);
}
}
