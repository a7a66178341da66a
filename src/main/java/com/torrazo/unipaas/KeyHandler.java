package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Handles a key pressed in a control; returns true when the key was consumed.
 */
public interface KeyHandler {
	boolean handle(Control control, int key);
}
