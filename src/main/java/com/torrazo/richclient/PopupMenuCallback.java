package com.torrazo.richclient;

import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.PopupHandler;
import com.torrazo.unipaas.management.gui.PopupSpec;

/**
 * A popup: a tooltip is shown, a popup menu's choice is sent as a message event.
 */
public class PopupMenuCallback implements PopupHandler {
	private final GuiEventHandler handler;

	public PopupMenuCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void show(long id, PopupSpec popupSpec, DataBinding dataBinding, boolean isTooltip) {
	if (isTooltip) {
		ToastPoster.show(popupSpec.text);
	}
	else {
		// A popup menu's choice carries no control, so the message event is sent with null.
		handler.sendMessageEvent(null, popupSpec.text);
	}
}
}
