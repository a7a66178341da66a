package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Called when an item of a control is chosen.
 */
public interface ItemHandler {
	void handle(Control control, int index);
}
