package com.torrazo.unipaas.gui.low;

import android.view.View;
import android.widget.AdapterView;

import com.torrazo.controls.TableControl;

/**
 * A tap on a table row selects it and tells the runtime which line the user chose.
 */
public class TableHandler implements AdapterView.OnItemClickListener {
	private static final TableHandler instance = new TableHandler();

	public static TableHandler getInstance() {
		return instance;
	}

	public void addHandler(TableControl table) {
		if (table != null)
			table.getListView().setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list view sits two levels below the table control; this cast relies on that nesting.
		TableControl table = (TableControl) parent.getParent().getParent();
		// The row is selected before the event is raised.
		table.setSelectedRow(position);
		EventDispatcher.getInstance().dispatchEvent(EventType.ROW_SELECTED, table, position);
	}
}
