package com.torrazo.unipaas;

import com.torrazo.richclient.gui.DataBinding;

import com.torrazo.unipaas.gui.GuiObject;

/**
 * Moves the focus to a view.
 */
public interface FocusHandler {
	void focus(GuiObject guiObject, DataBinding db);
}
