package com.torrazo.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.torrazo.unipaas.gui.low.TableManager;
import com.torrazo.unipaas.gui.low.ViewTag;

/**
 * The table of the Android client (inflated from the customtable layout): its list shows any number of
 * rows, each created when it is first shown.
 */
public class TableControlUnlimitedItems extends TableControl {
	public TableControlUnlimitedItems(Context context) {
		super(context);
	}

	public TableControlUnlimitedItems(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** builds the table's views and its view tag, managed by a table manager */
	public void initialize() {
		// The views are built here, not in the constructors, so the table has no views until
		// initialize runs.
		build();
		ViewTag tag = new ViewTag();
		tag.setManager(new TableManager(this));
		setTag(tag);
	}

	/** the table's rows are shown by the list of the given table (this one, for a table of its own) */
	public void attachTable(TableControl table, Object data) {
		// Only the given table's list gets its adapter; the data is not used.
		table.attachAdapter();
	}
}
