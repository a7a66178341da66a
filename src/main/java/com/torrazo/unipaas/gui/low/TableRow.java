package com.torrazo.unipaas.gui.low;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One row of a table: the cell views of the row's line, one for each column, side by side.
 * Iterating a row gives its cells.
 */
public class TableRow extends LinearLayout implements TableRowItem, Iterable<Object> {
	private int index;
	private boolean checked;

	public TableRow(Context context, int index) {
		super(context);
		this.index = index;
		setOrientation(HORIZONTAL);
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void setIndex(int index, boolean notify) {
		this.index = index;
		if (notify)
			requestLayout();
	}

	@Override
	public TableRowItem getLinkedItem() {
		return this;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// The activated state shows the check on the row's view.
		setActivated(checked);
	}

	@Override
	public Iterator<Object> iterator() {
		// A copy of the children, so adding or removing cells while iterating does not affect it.
		ArrayList<Object> cells = new ArrayList<Object>();
		for (int i = 0; i < getChildCount(); i++)
			cells.add(getChildAt(i));
		return cells.iterator();
	}
}
