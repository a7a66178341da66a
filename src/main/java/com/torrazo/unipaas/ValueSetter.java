package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;

/**
 * Sets the value of a control from an event.
 */
public interface ValueSetter {
	void set(Control control, int eventData);
}
