/*
 * Shows a date or time picker dialog for one MgTextBox, seeded from the box's pure value, and
 * turns picked numbers back into text in the control's own picture. showPicker creates the dialog
 * on its first call and later re-seeds the same dialog instead of building a new one. The seed
 * comes from lastValues when set, or is re-read from the box once clearLastValues has emptied it,
 * which MgTextBox.setPureValue does whenever the value changes. formatDate and formatTime go
 * through a fixed intermediate picture before applying the control's picture.
 */
package com.torrazo.controls;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.WindowManager.LayoutParams;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.gui.ControlItem;
import com.torrazo.unipaas.gui.low.ControlRegistry;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.DataType;

import java.util.Calendar;

/**
 * Manages DatePicker/TimePicker dialogs interaction
 */
public class DateTimePickerManager {

	MgTextBox textBox;
	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimeSetListener(this);

	/**
	 * For dates this holds day, zero-based month and year; for times it holds hour and minute;
	 * null means the next show re-reads the box value.
	 */
	int[] lastValues;
	private Dialog dialog;
	/**
	 * Snapshot of the box's displayed text taken each time a picker is shown.
	 */
	String text;

	public DateTimePickerManager(MgTextBox textBox) {
		this.textBox = textBox;
	}

	private DatePickerDialog createDatePickerDialog() {

		final int[] values = getCurrentDate();

		// DatePickerDialog expects year, month, day, so the day-first array is passed in reverse
		// order.
		DatePickerDialog newDialog = new DatePickerDialog(CoreApplication.getInstance().currentActivity, dateSetListener, values[2], values[1], values[0]);

		lastValues = new int[] { values[0], values[1], values[2] };

		return newDialog;
	}

	private void updateDatePicker() {
		int[] values;

		// Null here means the pure value changed since the last show, so the stored values are
		// stale.
		if (lastValues == null) {
			values = getCurrentDate();
			((DatePickerDialog) dialog).updateDate(values[2], values[1], values[0]);

			lastValues = new int[] { values[0], values[1], values[2] };

		} else {
			((DatePickerDialog) dialog).updateDate(lastValues[2], lastValues[1], lastValues[0]);

		}
	}
	
	private int[] getCurrentDate() {
		String dateString = textBox.getPureValue();

		// Rendering the value as comma-separated "DD,MM,YYYY" lets it be split into three integer
		// fields.
		Picture datePic = new Picture("DD,MM,YYYY", DataType.DATE, 0);
		dateString = FormatterRegistry.getInstance().formatDate(dateString, datePic, 0, false);

		String[] dateValues = dateString.split(",");

		int day = Integer.parseInt(dateValues[0]);
		// Calendar and DatePickerDialog count months from zero, so a parsed 3 (March) becomes 2.
		int month = Integer.parseInt(dateValues[1]) - 1;
		int year = Integer.parseInt(dateValues[2]);

		// A zero day, month or year, or exactly 1 January 1901, is treated as no date and replaced
		// by today.
		if (day == 0 || month == -1 || year == 0 || (day == 1 && month == 0 && year == 1901)) {
			Calendar c = Calendar.getInstance();
			day = c.get(Calendar.DAY_OF_MONTH);
			month = c.get(Calendar.MONTH);
			year = c.get(Calendar.YEAR);
		}

		return new int[] { day, month, year };
	}

	private TimePickerDialog createTimePickerDialog() {

		final int[] values = getCurrentTime();

		// The clock mode follows the device's 24-hour setting.
		TimePickerDialog ret = new TimePickerDialog(CoreApplication.getInstance().currentActivity, timeSetListener, values[0], values[1], DateFormat.is24HourFormat(CoreApplication
				.getInstance().getApplicationContext()));

		lastValues = new int[] { values[0], values[1] };

		return ret;
	}

	private void updateTimePicker() {
		int[] values;

		if (lastValues == null) {
			values = getCurrentTime();
			((TimePickerDialog) dialog).updateTime(values[0], values[1]);

			lastValues = new int[] { values[0], values[1] };

		} else {
			((TimePickerDialog) dialog).updateTime(lastValues[0], lastValues[1]);
		}
	}

	private int[] getCurrentTime() {
		String timeString = textBox.getPureValue();

		// Unlike getCurrentDate, there is no fallback here, so an empty time seeds the picker with
		// whatever hour and minute the formatter yields.
		Picture timePic = new Picture("HH,MM", DataType.TIME, 0);
		timeString = FormatterRegistry.getInstance().formatTime(timeString, timePic, false);

		String[] timeValues = timeString.split(",");

		int updatedHour = Integer.parseInt(timeValues[0]);
		int updatedMinute = Integer.parseInt(timeValues[1]);

		return new int[] { updatedHour, updatedMinute };
	}

	private Picture getDateFormat() {
		ControlItem controlItem = (ControlItem) ControlRegistry.getInstance().getHolder(textBox)
				.getControl();
		
		return controlItem.getPicture();
	}

	private void onDialogDismissed() {
		text = textBox.getText().toString();
		if (dialog != null) {
			dialog.setOnDismissListener(new PickerDismissListener(this));
		}
	}

	String formatTime(int hour, int minute) {
		Picture timePic = new Picture("HH:MM", DataType.TIME, 0);
		
		Calendar c = Calendar.getInstance();
		// Only hour and minute matter; the date parts are set to zero.
		c.set(0, 0, 0, hour, minute);
		
		String hhmm = DateFormat.format( "kk:mm", c).toString();
		
		// The time goes through the fixed "HH:MM" picture into internal form, then is rendered
		// with the control's own picture.
		String updatedTime = FormatterRegistry.getInstance().parseTime(hhmm, timePic);

		Picture dateFormat = getDateFormat();

		updatedTime = FormatterRegistry.getInstance().formatTime(updatedTime, dateFormat, false);
		
		return updatedTime;
	}
	
	String formatDate(int year, int month, int day) {
		Picture datePic = new Picture("DD/MM/YYYY", DataType.DATE, 0);
		
		Calendar c = Calendar.getInstance();
		// month is zero-based, matching what Calendar expects.
		c.set(year, month, day);
		
		String ddmmyyyy = DateFormat.format( "dd/MM/yyyy", c).toString();
				
		String updatedDate = FormatterRegistry.getInstance().parseDate(ddmmyyyy, datePic, 0);
		
		Picture dateFormat = getDateFormat();
		
		updatedDate = FormatterRegistry.getInstance().formatDate(updatedDate, dateFormat, 0, false);		
		
		return updatedDate;
	}

	public void clearLastValues() {
		lastValues = null;
	}

	public void showPicker(DataType type) {
		// Any type other than DATE or TIME drops the dialog, so nothing is shown.
		switch (type) {
		case DATE:
			if (dialog == null) {
				dialog = createDatePickerDialog();
			} else {
				updateDatePicker();
			}

			break;
		case TIME:
			if (dialog == null) {
				dialog = createTimePickerDialog();
			} else {
				updateTimePicker();
			}

			break;
		default:
			dialog = null;
			break;
		}

		if (dialog != null) {
			dialog.show();
			// The soft keyboard stays hidden while the picker is open.
			dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Snapshots the text and attaches the dismiss listener after the dialog is shown.
			onDialogDismissed();
		}
	}
}
