package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Called when the selected tab of a tab control changes.
 */
public interface TabHandler {
	void handle(Control control);
}
