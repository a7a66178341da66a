package com.torrazo.controls;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Puts the date picked in the date picker into the text box, in the control's display format.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
	private final DateTimePickerManager manager;

	DateSetListener(DateTimePickerManager manager) {
		this.manager = manager;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Kept as day, month, year. The month is zero-based as the picker delivers it, so January
		// is 0.
		manager.lastValues = new int[] { day, month, year };
		manager.textBox.setText(manager.formatDate(year, month, day));
	}
}
