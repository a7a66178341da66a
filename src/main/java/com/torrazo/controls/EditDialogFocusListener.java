package com.torrazo.controls;

import android.view.View;

/**
 * When the edit dialog's field gets the focus, the keyboard is shown a moment later.
 */
class EditDialogFocusListener implements View.OnFocusChangeListener {
	/**
	 * Delay in milliseconds.
	 */
	private static final int FOCUS_DELAY = 200;
	private final EditDialog editDialog;

	EditDialogFocusListener(EditDialog editDialog) {
		this.editDialog = editDialog;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The pending flag keeps repeated focus changes from posting a second request; the task or
		// the dismissal clears it.
		if (hasFocus && !editDialog.pending) {
			editDialog.pending = true;
			EditDialog.handler.postDelayed(editDialog.pendingTask, FOCUS_DELAY);
		}
	}
}
