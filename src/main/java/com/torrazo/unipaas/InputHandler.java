package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.DataBinding;
import com.torrazo.unipaas.gui.EditInfo;

/**
 * Handles text typed into a control; returns true when the input was accepted.
 */
public interface InputHandler {
	boolean handle(DataBinding db, Control control, EditInfo editInfo, int startRow, int endRow, int startPos,
			String range, String replaced, boolean callUpdate, String input, boolean atStart);
}
