package com.torrazo.unipaas.gui.low;

/**
 * A control whose caption is drawn by the control itself, refreshed when the caption's text changes.
 */
public interface CaptionControl {
	/**
	 * Called after the caption's text changes, so the control draws it again.
	 */
	void refreshCaption();
}
