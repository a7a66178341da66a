package com.torrazo.unipaas.gui.low;

import com.torrazo.controls.TableItem;

/**
 * A table item that stands at an index of the table (a row at its line, a column at its position).
 */
public interface TableRowItem extends TableItem {
	int getIndex();

	/**
	 * Moves the item without telling the table.
	 */
	void setIndex(int index);

	/** moves the item; notify tells the table to show the item at its new index */
	void setIndex(int index, boolean notify);

	/** the item that shows the same record elsewhere (itself if none) */
	TableRowItem getLinkedItem();
}
