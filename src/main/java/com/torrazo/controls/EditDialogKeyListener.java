package com.torrazo.controls;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key closes the edit dialog; the text edited so far goes to the text box.
 */
class EditDialogKeyListener implements DialogInterface.OnKeyListener {
	private final EditDialog editDialog;

	EditDialogKeyListener(EditDialog editDialog) {
		this.editDialog = editDialog;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the release of the back key acts, so one press closes once. Other keys return false
		// and keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			editDialog.applyEditedText();
			dialog.dismiss();
			return true;
		}
		return false;
	}
}
