package com.torrazo.unipaas.gui.low;

/**
 * The events that the views raise towards the runtime (through the event dispatcher).
 */
public enum EventType {
	CLICK,
	CHECKED_CHANGED,
	CTRL_MODIFY,
	CTRL_STEP_IN,
	FOCUS_IN,
	KEY_DOWN,
	KEY_PRESS,
	RETURN_KEY_PRESSED,
	SELECTED_INDEX_CHANGED,
	TAB_SELECTED,
	ROW_SELECTED,
	LAYOUT_CHANGED,
	MENU_OPENING,
	MENU_ITEM_SELECTED,
	CLOSING,
	/**
	 * Handled even for views that aren't registered: it unregisters the whole view tree.
	 */
	DISPOSED
}
