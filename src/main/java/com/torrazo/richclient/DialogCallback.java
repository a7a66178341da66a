/*
 * Shows an application dialog as a message box on the data binding, using the spec's title, text
 * and message type. The id and alignment are not passed on.
 */
package com.torrazo.richclient;

import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.DialogHandler;
import com.torrazo.unipaas.FormBridge;
import com.torrazo.unipaas.management.gui.DialogSpec;

/**
 * Shows a dialog of the application (a message box).
 */
public class DialogCallback implements DialogHandler {
	private final GuiEventHandler handler;

	public DialogCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void show(long id, DialogSpec dialogSpec, DataBinding dataBinding, int align) {
	FormBridge.showMessageBox(dataBinding, dialogSpec.title, dialogSpec.text, dialogSpec.msgType);
}
}
