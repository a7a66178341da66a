package com.torrazo.richclient;

import com.torrazo.richclient.cache.CacheReader;
import com.torrazo.richclient.remote.RemoteServerSession;
import com.torrazo.unipaas.ExpressionResolver;
import com.torrazo.unipaas.management.tasks.ManagedTask;

/**
 * Resolves a file of the server (an image path) to the local copy in the client's cache.
 */
public class ExpressionResolverCallback implements ExpressionResolver {
	private final GuiEventHandler handler;

	public ExpressionResolverCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public String resolve(String expression, ManagedTask task) {
	// Null, blank or already cached paths come back unchanged, so resolving a result again returns
	// it as it is.
	if (expression == null || expression.trim().length() == 0 || expression.startsWith(CacheReader.getUrlPrefix())) {
		return expression;
	}
	// Fetched first so the local copy is in the cache; the returned bytes aren't used.
	RemoteServerSession.getInstance().fetchBytes(expression.trim(), false);
	// Trimmed as in the fetch, so the name matches the cached file.
	return CacheReader.getUrlPrefix() + CacheReader.getFileName(expression.trim());
}
}
