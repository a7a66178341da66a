package com.torrazo.controls;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Marks the text box while the user selects text with the system's selection bar; the bar's copy and paste
 * go through the text box's own handling.
 */
class SelectionActionModeCallback implements ActionMode.Callback {
	private final MgTextBox textBox;

	SelectionActionModeCallback(MgTextBox textBox) {
		this.textBox = textBox;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// The flag stays set for the whole life of the bar, until onDestroyActionMode clears it.
		textBox.selectionHandled = true;
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False: the menu is not changed when the bar is prepared again.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// The text box's own handling decides whether the item counts as handled.
		return textBox.onTextContextMenuItem(item.getItemId());
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		textBox.selectionHandled = false;
	}
}
