package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Called when the caret of a control moves.
 */
public interface CursorHandler {
	void handle(Control control, int eventData);
}
