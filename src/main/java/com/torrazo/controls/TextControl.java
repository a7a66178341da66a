package com.torrazo.controls;

/**
 * A control that shows a text the runtime sets and reads (text boxes, labels, buttons).
 */
public interface TextControl {
	/**
	 * TextView's own getText and setText satisfy this for its subclasses.
	 */
	CharSequence getText();

	void setText(CharSequence text);
}
