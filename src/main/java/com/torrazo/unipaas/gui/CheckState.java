package com.torrazo.unipaas.gui;

/**
 * The check mark of a checkable item.
 */
public enum CheckState {
	UNCHECKED,
	/**
	 * Two states only; CheckBoxState adds INDETERMINATE.
	 */
	CHECKED
}
