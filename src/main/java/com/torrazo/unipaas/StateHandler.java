package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Called when the state of a control changes.
 */
public interface StateHandler {
	void handle(Control control);
}
