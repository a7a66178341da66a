package com.torrazo.richclient;

import com.torrazo.richclient.cache.CacheManager;
import com.torrazo.richclient.remote.RemoteServerSession;

/**
 * Drops a cached file that the server no longer serves, so that it is fetched again (or reported) next time.
 */
public class MarkObsoleteHandler {
	private final ClientManager clientManager;

	public MarkObsoleteHandler(ClientManager clientManager) {
		this.clientManager = clientManager;
	}

	public void markObsolete(String url) {
		CacheManager.getInstance().remove(url);
		// The session's cached results are touched only with a context group; one entry whose
		// value is the URL is removed.
		if (clientManager.getContextGroupId() != -1) {
			RemoteServerSession.getInstance().getCachedResults().values().remove(url);
		}
	}
}
