package com.torrazo.controls;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Puts the time picked in the time picker into the text box, in the control's display format.
 */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	private final DateTimePickerManager manager;

	TimeSetListener(DateTimePickerManager manager) {
		this.manager = manager;
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		// Stored before the text is set; the hour is 0–23, as the time picker reports it.
		manager.lastValues = new int[] { hour, minute };
		manager.textBox.setText(manager.formatTime(hour, minute));
	}
}
