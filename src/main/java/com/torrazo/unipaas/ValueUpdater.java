package com.torrazo.unipaas;

import com.torrazo.richclient.gui.Control;
import com.torrazo.richclient.gui.DataBinding;

/**
 * Updates the values of a control's lines.
 */
public interface ValueUpdater {
	void update(DataBinding db, Control control, Object[] updates, boolean add, int size);
}
