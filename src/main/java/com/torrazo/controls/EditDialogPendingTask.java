package com.torrazo.controls;

import android.view.WindowManager;

/**
 * Shows the soft keyboard for the edit dialog's field once the dialog has taken the focus.
 */
class EditDialogPendingTask implements Runnable {
	private final EditDialog editDialog;

	EditDialogPendingTask(EditDialog editDialog) {
		this.editDialog = editDialog;
	}

	@Override
	public void run() {
		// The dialog may have closed during the delay; then nothing happens. Clearing pending lets
		// a later focus post again.
		if (editDialog.pending && editDialog.dialog != null && editDialog.dialog.isShowing()) {
			editDialog.pending = false;
			editDialog.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			editDialog.editText.requestFocus();
		}
	}
}
