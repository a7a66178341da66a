package com.torrazo.richclient;

import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.DialogHandler;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.management.gui.DialogSpec;

/**
 * Shows a dialog of the application and sends the user's answer as a message event.
 */
public class DialogResultCallback implements DialogHandler {
	private final GuiEventHandler handler;

	public DialogResultCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void show(long id, DialogSpec dialogSpec, DataBinding dataBinding, int align) {
	int answer = FormBridge.showMessageBox(dataBinding, dialogSpec.title, dialogSpec.text, dialogSpec.msgType);
	// Sent only after showMessageBox returned. The answer goes as text with no target, e.g. 3
	// becomes "3".
	handler.sendMessageEvent(null, String.valueOf(answer));
}
}
