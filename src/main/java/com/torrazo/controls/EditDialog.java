/*
 * Opens a full-width dialog at the bottom of the current activity with one EditText, copies the
 * settings and text of a target MgTextBox into it, and writes the edited text back. The target is
 * either the text box itself or an EditControl whose editor is the text box. openEditDialog must
 * run first: it records the data type, locks the activity's soft input mode, shows the dialog,
 * then wires the window, listeners and text. Numbers are edited without grouping and with '.' as
 * the decimal point. applyEditedText restores the locale separator, pushes the text to the
 * controls, clears the box's dialog-open flag and raises CTRL_MODIFY only when the text changed.
 */
package com.torrazo.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.torrazo.core.CoreApplication;
import com.torrazo.core.R;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.gui.low.EditControl;
import com.torrazo.unipaas.gui.low.EventDispatcher;
import com.torrazo.unipaas.gui.low.EventType;
import com.torrazo.unipaas.management.gui.ControlBase;
import com.torrazo.unipaas.management.gui.FormatterRegistry;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.ControlUtils;
import com.torrazo.util.DataType;

import java.util.Locale;

public class EditDialog {
	Dialog dialog;
	private Object target;
	EditText editText;
	@SuppressWarnings("unused")
	private final int focusDelay = 200;
	/**
	 * Reset to false at the start of every openEditDialog call.
	 */
	boolean pending;
	Runnable pendingTask = new EditDialogPendingTask(this);
	/**
	 * Static, so one Handler is shared by all dialogs; the no-argument constructor binds it to the
	 * looper of the thread that first loads this class.
	 */
	static Handler handler = new Handler();

	Activity activity;
	DataType textType;
	/**
	 * Shared by all dialogs; lockSoftInputMode sets it, and unlockSoftInputMode switches to
	 * adjust-pan only while it is false.
	 */
	static boolean softInputLocked = false;
	/**
	 * Holds the text exactly as placed in the editor, after numeric normalizing or picture
	 * formatting, so applyEditedText can compare it with the final text.
	 */
	String originalText;

	public EditDialog(Object target) {
		// The activity is captured at construction, so a later change of the current activity does
		// not move this dialog.
		activity = CoreApplication.getInstance().currentActivity;
		this.target = target;
	}

	private void resetPending() {
		pending = false;
	}

	private void populateEditText(DataType txtType) {
		// Copying input type, IME options and transformation makes the keyboard and any masking
		// match the original text box.
		editText.setInputType(getTextBox().getSavedInputType());
		editText.setImeOptions(getTextBox().getImeOptions());
		editText.setTransformationMethod(getTextBox()
				.getTransformationMethod());
		// The multi-line flag is OR'd onto the copied type so a multi-line box also accepts
		// newlines here.
		if (!getTextBox().isSingleLine()) {
			editText.setInputType(editText.getInputType()
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}

		editText.setTypeface(getTextBox().getTypeface());

		String txt = getTextBox().getText().toString();
		// Grouping is removed before the decimal separator is swapped, e.g. with '.' grouping and
		// ',' decimal, "1.234,5" becomes "1234,5" and then "1234.5".
		if (txtType == DataType.NUMERIC) {
			// edit numbers without grouping and with '.' as the decimal point
			txt = txt.replace(
					String.valueOf(Manager.getEnvironment().getThousandsSeparator()), "");
			if(Manager.getEnvironment().getDecimalSeparator()!='.')
				txt=txt.replace(Manager.getEnvironment().getDecimalSeparator(),'.');

		} else {
			// Non-numeric text is reformatted through a picture whose mask is just the control's
			// picture length, e.g. length 10 gives picture "10"; a null result becomes "".
			ControlBase base = ControlUtils.getControl(getTextBox());
			int length = base.getPictureFormat().getLength();
			Picture pic = new Picture(String.format(Locale.US,"%d", length), txtType, 0);
			txt = FormatterRegistry.getInstance().format(getTextBox().getText().toString(), null, pic, false, 0, false);
			if (txt == null)
				txt = "";
		}
		editText.append(txt);

		originalText = txt;

		// The filter is installed after the text is appended, so it limits later typing and does
		// not clip the initial text.
		applyLengthFilter();
		editText.setOnFocusChangeListener(new EditDialogFocusListener(this));
		editText.setOnEditorActionListener(new EditDialogActionListener(this));
	}

	private Dialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();
		builder.setView(inflater.inflate(R.layout.edit_dialog, null));

		return builder.create();
	}

	private void configureDialogWindow() {
		// The current window attributes are copied first so only width and height change: full
		// width, height fitted to content.
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		dialog.setOnDismissListener(new EditDialogDismissListener(this));

		dialog.setOnKeyListener(new EditDialogKeyListener(this));
	}

	private void applyLengthFilter() {
		// The maximum length is the length of the picture's buffer text; setFilters replaces any
		// filters from the layout.
		int length = ControlUtils.getControl(getTextBox()).getPictureFormat().getBufferText().length();
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(length);
		editText.setFilters(filterArray);
	}

	private void lockSoftInputMode() {
		softInputLocked = true;
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	final void unlockSoftInputMode() {
		if (!softInputLocked) {
			activity.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	final MgTextBox getTextBox() {
		// Any target that is not an EditControl is cast straight to MgTextBox, so a target of
		// another type throws ClassCastException.
		if (target instanceof EditControl)
			return (MgTextBox) ((EditControl) target).getEditor();
		return (MgTextBox) target;
	}

	final void applyEditedText() {
		String str = editText.getText().toString();
		// Reverses the numeric conversion from populateEditText, e.g. "1234.5" becomes "1234,5";
		// grouping is not added back.
		if (textType == DataType.NUMERIC && Manager.getEnvironment().getDecimalSeparator()!='.')
			str = str.replace('.',Manager.getEnvironment().getDecimalSeparator());

		if (target instanceof EditControl) {
			((EditControl) target).setText(str);
		}

		if (getTextBox() != null){
			getTextBox().setText(str);
			getTextBox().setEditDialogOpened(false);
		}
		// Compares the dialog's own text, before separator conversion, which is the same form
		// originalText was stored in.
		if (!originalText.equals(editText.getText().toString())) {
			EventDispatcher.getInstance().dispatchEvent(EventType.CTRL_MODIFY,
					getTextBox(), null);
		}
	}

	public void openEditDialog(DataType txtType) {
		resetPending();
		textType = txtType;
		// Soft input is locked before the dialog appears; the EditText is looked up only after
		// show() because the dialog installs its content view then.
		lockSoftInputMode();
		dialog = createDialog();
		// Not cancelable, so the back key and outside touches do not dismiss it.
		dialog.setCancelable(false);
		dialog.show();
		editText = (EditText) (dialog.findViewById(R.id.editDialog_editText));
		configureDialogWindow();
		populateEditText(txtType);
	}

	/**
	 * getTextBox reads target on every call, so all later calls work on the new target.
	 */
	public void setTarget(Object newTarget) {
		target = newTarget;
	}
}
