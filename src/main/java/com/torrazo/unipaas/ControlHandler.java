package com.torrazo.unipaas;

import com.torrazo.richclient.gui.DataBinding;

import com.torrazo.unipaas.gui.GuiList;

/**
 * Updates the items of a list control.
 */
public interface ControlHandler {
	void update(GuiList list, DataBinding db, boolean update);
}
