package com.torrazo.richclient.http;

/**
 * How one request is sent: whether a cached answer may be used, whether a failure is retried, whether answers are logged.
 */
public class HttpRequestOptions {
	private boolean useCache;
	private boolean retryOnError;
	/**
	 * Logging starts on; cache use and retry start off until set.
	 */
	private boolean logResponses = true;
	private final int timeout;

	public HttpRequestOptions(HttpManager manager) {
		// Read once here, so a later change of the manager's timeout does not reach options
		// already made.
		this.timeout = manager.getTimeout();
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void setRetryOnError(boolean retryOnError) {
		this.retryOnError = retryOnError;
	}

	public boolean isRetryOnError() {
		return retryOnError;
	}

	public void setLogResponses(boolean logResponses) {
		this.logResponses = logResponses;
	}

	public boolean isLogEnabled() {
		return logResponses;
	}

	public int getTimeout() {
		return timeout;
	}
}
