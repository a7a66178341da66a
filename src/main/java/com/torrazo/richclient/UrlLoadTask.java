package com.torrazo.richclient;

import android.os.AsyncTask;

import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.http.HttpRequestOptions;
import com.torrazo.richclient.remote.RemoteServerSession;
import com.torrazo.util.Logger;

/**
 * Connects to an application URL off the UI thread: takes the URL's parameters (protocol, server, requester, appname,
 * prgname) and checks that the server answers at it; then starts the program, or shows that it failed.
 */
public class UrlLoadTask extends AsyncTask<LoadParams, Void, Boolean> {
	static final String CONNECT_FAILED = "Application not found or failed to connect to application URL.";

	private final ClientManager clientManager;
	private LoadParams params;

	public UrlLoadTask(ClientManager clientManager) {
		this.clientManager = clientManager;
	}

	@Override
	protected Boolean doInBackground(LoadParams... loadParams) {
		// Only the first LoadParams is used; it is kept for onPostExecute.
		params = loadParams[0];
		try {
			// A URL the client manager rejects fails without a request or a log entry.
			if (!clientManager.applyUrl(params.url)) {
				return false;
			}
			HttpRequestOptions options = new HttpRequestOptions(HttpManager.getInstance());
			// Not from the cache: the server itself must answer.
			options.setUseCache(false);
			// Any exception while fetching counts as a failed connection; the answer's body is not
			// used.
			HttpManager.getInstance().fetch(clientManager.getApplicationUri().toString(), null, options);
			return true;
		}
		catch (Exception e) {
			Logger.getInstance().writeErrorToLog(CONNECT_FAILED + " " + params.url + ": " + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean connected) {
		// A cancelled task neither starts the program nor shows a dialog.
		if (isCancelled()) {
			return;
		}
		if (connected) {
			clientManager.writeUrlExecutionProperties(params.url);
			// the session is built for the URL just taken
			RemoteServerSession.resetInstance();
			clientManager.startProgram();
		}
		else if (params.source == UrlSource.DIALOG || params.source == UrlSource.SETTINGS) {
			// the user can correct the URL
			clientManager.showUrlDialog(true);
		}
		else {
			clientManager.showErrorDialog(CONNECT_FAILED);
		}
	}
}
