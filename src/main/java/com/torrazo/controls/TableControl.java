package com.torrazo.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrazo.richclient.gui.Control;
import com.torrazo.unipaas.gui.ActionCode;
import com.torrazo.unipaas.gui.low.ControlRegistry;
import com.torrazo.unipaas.gui.low.ControlViewHelper;
import com.torrazo.unipaas.gui.low.EventDispatcher;
import com.torrazo.unipaas.gui.low.EventType;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.TableRow;

import java.util.ArrayList;

/**
 * A table control: the column titles above a list of rows; each row holds a view for every control of the
 * table's columns at the row's line, created when the row is first shown. The runtime sets the number of
 * rows, the selected row and the values of the cells (through the cells' views at their lines).
 */
public class TableControl extends LinearLayout {
	/**
	 * Height of the title strip until setTitleHeight changes it.
	 */
	private static final int DEFAULT_TITLE_HEIGHT = 40;

	public int visibleRows;
	public boolean hasFixedRowHeight;
	/**
	 * WRAP_CONTENT is negative, so no row height is fixed until a positive height is set.
	 */
	private int rowHeight = LayoutParams.WRAP_CONTENT;
	private boolean active;
	private LinearLayout header;
	private LinearLayout body;
	private ListView listView;
	private final RowAdapter adapter = new RowAdapter();
	private final ArrayList<ActionCode> columnTypes = new ArrayList<ActionCode>();
	private final ArrayList<Control> columnControls = new ArrayList<Control>();
	/**
	 * Rows by line, created on demand, so only lines already shown or asked for have a row.
	 */
	private final SparseArray<TableRow> rows = new SparseArray<TableRow>();
	private int itemsCount;
	/**
	 * -1 means no row is selected.
	 */
	private int selectedRow = -1;
	private Integer textColor;
	private Integer highlightTextColor;
	private Integer highlightBackColor;
	private Integer alternatingColor;

	public TableControl(Context context) {
		super(context);
	}

	public TableControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** builds the title strip and the list of rows */
	protected void build() {
		setOrientation(VERTICAL);
		header = new LinearLayout(getContext());
		header.setOrientation(HORIZONTAL);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, DEFAULT_TITLE_HEIGHT));
		body = new LinearLayout(getContext());
		body.setOrientation(VERTICAL);
		listView = new ListView(getContext());
		body.addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1: the body takes the height left below the titles.
		addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** shows the rows of the table in its list */
	void attachAdapter() {
		listView.setAdapter(adapter);
	}

	public LinearLayout getTableHeaderLayout() {
		return header;
	}

	public LinearLayout getBodyLayout() {
		return body;
	}

	public ListView getListView() {
		return listView;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int height) {
		rowHeight = height;
		// A zero or negative height drops the fixed height, and existing rows get minimum height
		// 0.
		hasFixedRowHeight = height > 0;
		for (int i = 0; i < rows.size(); i++)
			rows.valueAt(i).setMinimumHeight(Math.max(0, height));
		adapter.notifyDataSetChanged();
	}

	public void setTitleHeight(int height) {
		// Needs build to have run. The params are set again so the new height is laid out.
		header.getLayoutParams().height = height;
		header.setLayoutParams(header.getLayoutParams());
	}

	/** lays the rows out again after the table's size changed */
	public void refreshLayout() {
		if (hasFixedRowHeight && rowHeight > 0 && body.getLayoutParams() != null && body.getLayoutParams().height > 0)
			visibleRows = body.getLayoutParams().height / rowHeight;
		requestLayout();
	}

	// ------------------------------------------------------------ columns

	/** a control of a column: each row gets a view for it */
	public void addColumn(ActionCode createType, Control control) {
		columnTypes.add(createType);
		columnControls.add(control);
		// Existing rows get a cell for the new, last column.
		for (int i = 0; i < rows.size(); i++)
			addCell(rows.valueAt(i), columnTypes.size() - 1);
	}

	public int getColumnCount() {
		return columnControls.size();
	}

	private void addCell(TableRow row, int column) {
		Control control = columnControls.get(column);
		View cell = (View) GuiUtils.createControl(columnTypes.get(column), row, control);
		if (cell.getTag() == null)
			ControlViewHelper.initTag(cell);
		if (textColor != null && cell instanceof TextView)
			((TextView) cell).setTextColor(textColor);
		// Registered by control and line, so the cell can be found for its line.
		ControlRegistry.getInstance().register(control, row.getIndex(), cell);
		row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	// ------------------------------------------------------------ rows

	/** the row at the line, with its cells (created the first time) */
	public TableRow getRow(int line) {
		TableRow row = rows.get(line);
		if (row == null) {
			row = new TableRow(getContext(), line);
			if (rowHeight > 0)
				row.setMinimumHeight(rowHeight);
			for (int column = 0; column < columnControls.size(); column++)
				addCell(row, column);
			rows.put(line, row);
			applyRowColors(row);
		}
		return row;
	}

	public int getItemsCount() {
		return itemsCount;
	}

	public void setItemsCount(int count) {
		itemsCount = Math.max(0, count);
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (rows.keyAt(i) >= itemsCount)
				disposeRow(rows.keyAt(i));
		}
		adapter.notifyDataSetChanged();
	}

	/** rows are inserted at the line: the following rows move down */
	public void insertRows(int line, int count) {
		moveRows(line, count);
		itemsCount += count;
		adapter.notifyDataSetChanged();
	}

	/** rows are removed at the line: the following rows move up */
	public void removeRows(int line, int count) {
		for (int i = line; i < line + count; i++)
			disposeRow(i);
		// For example, removeRows(2, 3) disposes rows 2 to 4, and row 5 becomes row 2.
		moveRows(line + count, -count);
		itemsCount = Math.max(0, itemsCount - count);
		adapter.notifyDataSetChanged();
	}

	// the rows from the line on move by the offset; their cells follow them in the control registry
	private void moveRows(int line, int offset) {
		// Moved rows go to a separate array first, so a new line can't clash with a row not yet
		// moved.
		SparseArray<TableRow> moved = new SparseArray<TableRow>();
		// Walked backward so removeAt doesn't shift the entries not yet visited.
		for (int i = rows.size() - 1; i >= 0; i--) {
			int key = rows.keyAt(i);
			if (key >= line) {
				TableRow row = rows.valueAt(i);
				rows.removeAt(i);
				row.setIndex(key + offset, false);
				for (int column = 0; column < row.getChildCount() && column < columnControls.size(); column++) {
					// Each cell is registered again under its new line.
					ControlRegistry.getInstance().unregister(row.getChildAt(column));
					ControlRegistry.getInstance().register(columnControls.get(column), key + offset, row.getChildAt(column));
				}
				moved.put(key + offset, row);
			}
		}
		for (int i = 0; i < moved.size(); i++)
			rows.put(moved.keyAt(i), moved.valueAt(i));
	}

	private void disposeRow(int line) {
		TableRow row = rows.get(line);
		if (row != null) {
			rows.remove(line);
			EventDispatcher.getInstance().dispatchEvent(EventType.DISPOSED, row, null);
		}
	}

	/** the row's cells show their values again */
	public void refreshRow(int line) {
		// A refresh beyond the last row extends the table to that line.
		if (line >= itemsCount)
			itemsCount = line + 1;
		getRow(line);
		adapter.notifyDataSetChanged();
	}

	public void refresh() {
		for (int i = 0; i < rows.size(); i++)
			applyRowColors(rows.valueAt(i));
		adapter.notifyDataSetChanged();
	}

	public int getSelectedRow() {
		return selectedRow;
	}

	/** marks the row as the selected one (the table's current record) */
	public void setSelectedRow(int line) {
		// Read before selectedRow changes and recoloured after, so the old row no longer counts as
		// selected.
		TableRow old = rows.get(selectedRow);
		selectedRow = line;
		if (old != null) {
			old.setChecked(false);
			applyRowColors(old);
		}
		// An out-of-range line only unmarks the old row, though selectedRow still takes the value.
		if (line >= 0 && line < itemsCount) {
			TableRow row = getRow(line);
			row.setChecked(true);
			applyRowColors(row);
		}
	}

	public void setTopIndex(int line) {
		if (line >= 0 && line < itemsCount)
			listView.setSelection(line);
	}

	public int getTopIndex() {
		return listView.getFirstVisiblePosition();
	}

	/** the number of rows the table shows at once */
	public int getRowsInPage() {
		if (visibleRows > 0)
			return visibleRows;
		// For example, first 3 and last 12 give 10 rows. With nothing on screen the count is 0,
		// and 1 is returned.
		int shown = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
		return Math.max(1, shown);
	}

	// ------------------------------------------------------------ colors

	public void setTitleColor(int color, boolean background) {
		if (background)
			header.setBackgroundColor(color);
		// For the text colour, every title must be a TextView.
		for (int i = 0; !background && i < header.getChildCount(); i++)
			((TextView) header.getChildAt(i)).setTextColor(color);
	}

	public void setTextColor(int color) {
		textColor = color;
		refresh();
	}

	public void setHighlightColors(Integer textColor, Integer backColor) {
		if (textColor != null)
			highlightTextColor = textColor;
		if (backColor != null)
			highlightBackColor = backColor;
		refresh();
	}

	public void setAlternatingColor(Integer color) {
		alternatingColor = color;
		refresh();
	}

	public void setLineDivider(boolean visible) {
		listView.setDivider(visible ? new ColorDrawable(Color.LTGRAY) : null);
		listView.setDividerHeight(visible ? 1 : 0);
	}

	private void applyRowColors(TableRow row) {
		boolean selected = row.getIndex() == selectedRow;
		// The highlight colour wins for the selected row. Without it, the selected row is coloured
		// like the others, and odd lines (1, 3, 5) take the alternating colour.
		if (selected && highlightBackColor != null)
			row.setBackgroundColor(highlightBackColor);
		else if (alternatingColor != null && row.getIndex() % 2 == 1)
			row.setBackgroundColor(alternatingColor);
		else
			row.setBackgroundColor(Color.TRANSPARENT);
		// A null colour leaves the cells' text colours as they are.
		Integer color = selected && highlightTextColor != null ? highlightTextColor : textColor;
		for (int i = 0; color != null && i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof TextView)
				((TextView) row.getChildAt(i)).setTextColor(color);
		}
	}

	/**
	 * The rows of the table for its list: one row view for each line.
	 */
	class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return itemsCount;
		}

		@Override
		public Object getItem(int position) {
			// Asking for an item creates its row.
			return getRow(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each line always returns its own cached row, and convertView is not used.
			TableRow row = getRow(position);
			// A view has only one parent, so a row still held by another parent is taken out
			// first.
			if (row.getParent() instanceof ViewGroup && row.getParent() != parent)
				((ViewGroup) row.getParent()).removeView(row);
			return row;
		}
	}
}
