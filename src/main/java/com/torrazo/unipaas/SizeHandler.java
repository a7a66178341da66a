package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Called when a control is resized.
 */
public interface SizeHandler {
	void handle(Control control, int data);
}
