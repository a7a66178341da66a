package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Called when a toolbar button is clicked.
 */
public interface ToolbarHandler {
	void handle(Control control);
}
