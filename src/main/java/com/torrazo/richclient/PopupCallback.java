/*
 * Every popup, tooltip or not, is shown the same way: its text as a short toast, posted to the
 * main thread by ToastPoster.
 */
package com.torrazo.richclient;

import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.PopupHandler;
import com.torrazo.unipaas.management.gui.PopupSpec;

/**
 * Shows a popup text (a tooltip) over the current activity.
 */
public class PopupCallback implements PopupHandler {
	private final GuiEventHandler handler;

	public PopupCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void show(long id, PopupSpec popupSpec, DataBinding dataBinding, boolean isTooltip) {
	// A null or empty text shows nothing, because ToastPoster returns early.
	ToastPoster.show(popupSpec.text);
}
}
