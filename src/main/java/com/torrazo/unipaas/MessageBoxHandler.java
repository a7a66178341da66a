package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Shows a message box.
 */
public interface MessageBoxHandler {
	void show(Control control, int flags, String data);
}
