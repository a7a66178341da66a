package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Applies the pending error state of a control.
 */
public interface ErrorCode {
	void apply(Control control);
}
