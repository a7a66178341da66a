package com.torrazo.unipaas;

import com.torrazo.richclient.gui.DataBinding;

/**
 * Lays out the views of a data binding.
 */
public interface LayoutHandler {
	void handle(DataBinding db);
}
