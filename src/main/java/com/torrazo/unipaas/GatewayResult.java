package com.torrazo.unipaas;

import com.torrazo.richclient.gui.DataBinding;

/**
 * Processes a data binding's pending result; returns true when it was handled.
 */
public interface GatewayResult {
	boolean handle(DataBinding db);
}
