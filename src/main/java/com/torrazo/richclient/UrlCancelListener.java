/*
 * Handles cancelling the URL dialog: closes the dialog, marks the client manager as stopped, and
 * then finishes the current activity if there is one.
 */
package com.torrazo.richclient;

import android.app.Activity;
import android.content.DialogInterface;

import com.torrazo.core.CoreApplication;

/**
 * Cancel of the "Application URL" dialog: the app ends.
 */
public class UrlCancelListener implements DialogInterface.OnClickListener {
	private final ClientManager clientManager;

	public UrlCancelListener(ClientManager clientManager) {
		this.clientManager = clientManager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		clientManager.stopped = true;
		// The current activity may be null; then only the dialog closes and the stopped flag is
		// set.
		Activity activity = CoreApplication.getInstance().currentActivity;
		if (activity != null) {
			activity.finish();
		}
	}
}
