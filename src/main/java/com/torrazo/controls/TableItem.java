package com.torrazo.controls;

/**
 * An item of a table (a row, or a column's header) that the user can check (select).
 */
public interface TableItem {
	/**
	 * True when the item is checked, that is, selected.
	 */
	boolean isChecked();
}
