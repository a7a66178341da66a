package com.torrazo.controls;

import android.content.DialogInterface;

/**
 * Once the edit dialog is gone, the window's soft input mode is given back.
 */
class EditDialogDismissListener implements DialogInterface.OnDismissListener {
	private final EditDialog editDialog;

	EditDialogDismissListener(EditDialog editDialog) {
		this.editDialog = editDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Drops a keyboard request still waiting from the focus listener, and clears pending so
		// the next focus can post anew.
		EditDialog.handler.removeCallbacks(editDialog.pendingTask);
		editDialog.pending = false;
		EditDialog.softInputLocked = false;
		editDialog.unlockSoftInputMode();
		if (editDialog.getTextBox() != null)
			editDialog.getTextBox().setEditDialogOpened(false);
	}
}
