package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Called when the text of a control changes.
 */
public interface TextHandler {
	/**
	 * data carries the control's changed text.
	 */
	void handle(Control control, String data);
}
