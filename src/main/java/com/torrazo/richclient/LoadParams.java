package com.torrazo.richclient;

/**
 * The application URL to connect to and where it came from.
 */
public class LoadParams {
	final ClientManager clientManager;
	public String url;
	/**
	 * Decides what a failed connection shows (see UrlLoadTask.onPostExecute).
	 */
	public UrlSource source;

	public LoadParams(ClientManager clientManager) {
		this.clientManager = clientManager;
	}
}
