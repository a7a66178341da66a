package com.torrazo.unipaas.gui;

/**
 * The state a check box shows.
 */
public enum CheckBoxState {
	UNCHECKED,
	CHECKED,
	/**
	 * The third state, which the two-state CheckState cannot hold.
	 */
	INDETERMINATE
}
