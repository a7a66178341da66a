/*
 * All the work happens in the constructor: it sizes the table, then adds one header title for each
 * column control in list order.
 */
package com.torrazo.unipaas.gui.low;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torrazo.controls.TableControl;
import com.torrazo.richclient.gui.Control;

import java.util.ArrayList;

/**
 * Gives a new table its size and the titles of the columns it was created with.
 */
class TableColumnsBuilder {
	TableColumnsBuilder(TableControl table, Control control, ArrayList columns, int tableWidth, int tableHeight) {
		// A size of zero or less falls back to the parent's full width or the content's height;
		// for example, width 0 and height 300 gives MATCH_PARENT by 300.
		table.setLayoutParams(new RelativeLayout.LayoutParams(tableWidth > 0 ? tableWidth : ViewGroup.LayoutParams.MATCH_PARENT,
				tableHeight > 0 ? tableHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
		TableManager manager = ControlViewHelper.getTableData(table);
		// index counts only the column controls, so for [column, other, column] the titles get
		// indexes 0 and 1.
		int index = 0;
		for (int i = 0; columns != null && i < columns.size(); i++) {
			if (columns.get(i) instanceof Control && ((Control) columns.get(i)).isColumn())
				manager.createColumn((Control) columns.get(i), index++);
		}
	}
}
