package com.torrazo.controls;

import android.content.DialogInterface;

import com.torrazo.unipaas.gui.low.EventDispatcher;
import com.torrazo.unipaas.gui.low.EventType;

/**
 * When the date or time picker closes with another value than the text box had, the control is modified.
 */
class PickerDismissListener implements DialogInterface.OnDismissListener {
	private final DateTimePickerManager manager;

	PickerDismissListener(DateTimePickerManager manager) {
		this.manager = manager;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		String newText = manager.textBox.getText().toString();
		// A null starting text counts as changed, so closing the picker then always modifies the
		// control.
		if (manager.text == null || !manager.text.equals(newText))
			EventDispatcher.getInstance().dispatchEvent(EventType.CTRL_MODIFY, manager.textBox, null);
	}
}
