package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Reports a validation error of a control.
 */
public interface ErrorHandler {
	void handle(Control control, int row, boolean blockCursor);
}
