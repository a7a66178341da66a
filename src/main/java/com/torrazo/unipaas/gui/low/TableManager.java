package com.torrazo.unipaas.gui.low;

import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.torrazo.controls.MgLabel;
import com.torrazo.controls.TableControl;
import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.gui.TableSizingMode;

import java.util.ArrayList;

/**
 * Manages a table control's columns (their titles) and reads its rows and selection.
 */
public class TableManager extends ViewManager {
	private final TableControl table;
	private final ArrayList<Column> columns = new ArrayList<Column>();

	public TableManager(TableControl table) {
		super(table);
		this.table = table;
	}

	public TableControl getTable() {
		return table;
	}

	/** adds the title of a column at the index (at the end for an index past the columns) */
	public Column createColumn(Control control, int index) {
		// The same control twice gives back its existing column instead of a second title.
		for (Column existing : columns) {
			if (existing.getControl() == control)
				return existing;
		}
		Column column = new Column(table.getContext(), control);
		// A negative index or one past the end appends: with 3 columns, index 7 becomes 3.
		int position = index < 0 || index > columns.size() ? columns.size() : index;
		columns.add(position, column);
		// Width 0 with weight 1 makes all the titles share the header width equally.
		table.getTableHeaderLayout().addView(column, position, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		// Renumbered after every insert, so each column's index equals its position.
		for (int i = 0; i < columns.size(); i++)
			columns.get(i).setIndex(i);
		ControlViewHelper.initTag(column);
		return column;
	}

	public ArrayList getHeaderItems() {
		return columns;
	}

	public TableRowItem getRowItem(int line) {
		return table.getRow(line);
	}

	public int getCurrentRow() {
		return table.getSelectedRow();
	}

	public int getTopIndex() {
		return table.getTopIndex();
	}

	public int getRowsInPage() {
		return table.getRowsInPage();
	}

	/** a table with a fixed row height is sized by whole rows */
	public TableSizingMode getSizingMode() {
		// Null when the rows have no fixed height.
		return table.hasFixedRowHeight ? TableSizingMode.RowHeight : null;
	}

	/** the rows the table's list shows */
	public BaseAdapter getSupposedData() {
		return (BaseAdapter) table.getListView().getAdapter();
	}

	/** the new item takes the old one's place in the table */
	public void replaceItem(TableRowItem newItem, TableRowItem oldItem) {
		// The new item takes the old index, and the row at that index is redrawn.
		newItem.setIndex(oldItem.getIndex(), true);
		table.refreshRow(oldItem.getIndex());
	}

	/**
	 * The title of a column (a label, whose text the runtime sets).
	 */
	public static class Column extends MgLabel implements TableRowItem {
		private final Control control;
		private int index;

		Column(Context context, Control control) {
			super(context);
			this.control = control;
			setGravity(Gravity.CENTER);
			setSingleLine(true);
		}

		public Control getControl() {
			return control;
		}

		/** the table the column belongs to */
		public TableControl getTable() {
			// The column's parent is the header layout, whose parent is the table.
			return (TableControl) ((LinearLayout) getParent()).getParent();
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
			return isSelected();
		}
	}
}
