/*
 * addHandler makes the one shared instance both the focus and the click listener of a text box.
 * Focus reports only the gain. A click first finds the box's runtime control through the registry,
 * because both of its choices depend on that control's data type.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.controls.MgTextBox;
import com.torrazo.unipaas.management.gui.ControlBase;

/**
 * The focus of text boxes goes to the runtime; a text box that edits in the edit dialog or a date/time
 * picker opens it when clicked.
 */
public class TextBoxHandler implements View.OnFocusChangeListener, View.OnClickListener {
	private static final TextBoxHandler instance = new TextBoxHandler();

	public static TextBoxHandler getInstance() {
		return instance;
	}

	public void addHandler(MgTextBox textBox) {
		textBox.setOnFocusChangeListener(this);
		textBox.setOnClickListener(this);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus)
			EventDispatcher.getInstance().dispatchEvent(EventType.FOCUS_IN, view, null);
	}

	@Override
	public void onClick(View view) {
		MgTextBox textBox = (MgTextBox) view;
		ControlHolder holder = ControlRegistry.getInstance().getControlHolder(textBox);
		ControlBase control = holder != null ? holder.getControl() : null;
		// A box without a registered control ignores the click.
		if (control == null)
			return;
		// The opened flag is set before the dialog opens, so a second click does not open another
		// dialog; when both the edit dialog and the picker are enabled, the edit dialog wins.
		if (textBox.getEditDialogEnabled() && !textBox.getEditDialogOpened()) {
			textBox.setEditDialogOpened(true);
			textBox.getInputHelper(textBox).openEditDialog(control.getDataType());
		} else if (textBox.isUseDateTimePicker() && MgTextBox.isDateOrTime(control.getDataType())) {
			textBox.getDateTimePickerManager().showPicker(control.getDataType());
		}
	}
}
