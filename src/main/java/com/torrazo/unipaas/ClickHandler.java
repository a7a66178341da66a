package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

import com.torrazo.unipaas.gui.ClickInfo;

/**
 * Called when a control is clicked.
 */
public interface ClickHandler {
	void handle(Control control, int data, boolean enter, ClickInfo clickInfo);
}
