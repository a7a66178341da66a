package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.DataBinding;

/**
 * Called when the selected row of a table changes.
 */
public interface RowHandler {
	void handle(DataBinding db, Control control, int selectedLine);
}
