package com.torrazo.unipaas.gui.low;

import android.graphics.Rect;
import android.widget.TextView;

/**
 * A combo box drawn with an editable text part (a table cell's combo): its text view, its text and its bounds.
 */
public interface ComboBoxControl {
	TextView getTextView();

	void setText(String text);

	/**
	 * The area the combo takes, as an Android Rect.
	 */
	Rect getBounds();
}
