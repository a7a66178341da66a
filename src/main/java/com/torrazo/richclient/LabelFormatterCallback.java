package com.torrazo.richclient;

import com.torrazo.unipaas.LabelFormatter;

/**
 * Labels are shown in the user's language.
 */
public class LabelFormatterCallback implements LabelFormatter {
	private final GuiEventHandler handler;

	public LabelFormatterCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public String format(String label) {
	return label == null ? null : RichClientManager.getInstance().getLanguageData().translate(label);
}
}
