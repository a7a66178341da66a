package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Called when a radio option is chosen.
 */
public interface RadioHandler {
	void handle(Control control);
}
