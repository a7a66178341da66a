package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Called when a menu entry is chosen.
 */
public interface MenuHandler {
	void handle(Control control);
}
