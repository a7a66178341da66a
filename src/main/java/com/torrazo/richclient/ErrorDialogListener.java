package com.torrazo.richclient;

import android.content.DialogInterface;

/**
 * OK of the connection error: the user is asked for the application URL again.
 */
public class ErrorDialogListener implements DialogInterface.OnClickListener {
	private final ClientManager clientManager;

	public ErrorDialogListener(ClientManager clientManager) {
		this.clientManager = clientManager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The error dialog is dismissed first. This call passes false, while ClientWorker passes
		// true after a failed open.
		clientManager.showUrlDialog(false);
	}
}
