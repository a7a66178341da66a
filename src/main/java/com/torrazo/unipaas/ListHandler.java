package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

import java.util.ArrayList;

/**
 * Called when the selected items of a list change.
 */
public interface ListHandler {
	void handle(Control control, ArrayList items);
}
