/*
 * Handles the OK press of a URL dialog. It trims the entered text, saves it as the URL setting,
 * builds load parameters marked as coming from the dialog, closes the dialog, then connects.
 */
package com.torrazo.richclient;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the "Application URL" dialog: saves the URL entered and connects to it.
 */
public class UrlOkListener implements DialogInterface.OnClickListener {
	private final ClientManager clientManager;
	private final EditText editUrl;

	public UrlOkListener(ClientManager clientManager, EditText editUrl) {
		this.clientManager = clientManager;
		this.editUrl = editUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Trimming keeps surrounding spaces out of both the saved setting and the URL used to
		// connect.
		String url = editUrl.getText().toString().trim();
		clientManager.saveUrlSetting(url);
		LoadParams params = new LoadParams(clientManager);
		params.url = url;
		params.source = UrlSource.DIALOG;
		dialog.dismiss();
		clientManager.connectToUrl(params);
	}
}
