package com.torrazo.unipaas.gui;

/**
 * What a table's sizing follows.
 */
public enum TableSizingMode {
	/**
	 * The only mode here: sizing follows the height of a row.
	 */
	RowHeight
}
