package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.gui.ControlEvent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A menu of a form or a control: its entries in order.
 */
public class ContextMenu2 {
	/**
	 * Entries are GuiMenuItem objects, kept in the order they were added.
	 */
	private final ArrayList items = new ArrayList();

	public void addItem(GuiMenuItem item) {
		items.add(item);
	}

	public Iterator getItemsIterator() {
		return items.iterator();
	}

	/**
	 * @return the entries that the keyboard event selects
	 */
	public ArrayList findItems(ControlEvent event) {
		// A new list in menu order, empty when no entry matches.
		ArrayList found = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			GuiMenuItem item = (GuiMenuItem) items.get(i);
			if (item.isSelectedBy(event))
				found.add(item);
		}
		return found;
	}
}
