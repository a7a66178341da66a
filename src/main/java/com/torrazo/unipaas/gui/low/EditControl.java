package com.torrazo.unipaas.gui.low;

import android.view.View;

/**
 * A table cell that edits its text in an editor view while it is the current cell.
 */
public interface EditControl {
	/**
	 * The view that edits the cell's text while the cell is current.
	 */
	View getEditor();

	void setText(String text);
}
