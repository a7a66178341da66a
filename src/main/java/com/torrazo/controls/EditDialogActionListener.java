package com.torrazo.controls;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key (done, next, go) ends the editing: the text goes to the text box.
 */
class EditDialogActionListener implements TextView.OnEditorActionListener {
	private final EditDialog editDialog;

	EditDialogActionListener(EditDialog editDialog) {
		this.editDialog = editDialog;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Any action id ends the editing; the text is applied before the dialog is dismissed.
		editDialog.applyEditedText();
		editDialog.dialog.dismiss();
		// True consumes the action.
		return true;
	}
}
