package com.torrazo.unipaas;

import com.torrazo.richclient.gui.DataBinding;

/**
 * Handles a change of a data binding.
 */
public interface DataBindingHandler {
	void handle(DataBinding db);
}
