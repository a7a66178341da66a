package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Shows a message for a control.
 */
public interface MessageHandler {
	void handle(String message, Control control, int type, boolean focus);
}
