package com.torrazo.richclient.serverinnerclasses;

import java.util.Map;

/**
 * The server's answer to the handshake (unscrambled): one element with the session's settings,
 * <pre>
 * &lt;handshake ctx="8231" auth="N" mode="B" timeout="60" serverKey="..." url="..." logLevel="" cache="Y" cacheLimit="0"/&gt;
 * </pre>
 * ctx: the context (session) id; auth: Y when the user must log in; mode: the deployment mode (a letter);
 * timeout: the HTTP timeout in seconds; serverKey: the version key of the application's local data; url: the URL the
 * session runs at; logLevel: the highest client log level the server allows; cache: N when files must not be cached;
 * cacheLimit: the cache's size limit in KB (0: none).
 */
public class HandshakeResponse {
	private final String sessionId;
	private final boolean authRequired;
	private final char mode;
	private final int timeoutSeconds;
	private final String serverKey;
	private final String currentUrl;
	private final String logLevel;
	private final boolean noCache;
	private final int cacheLimit;

	public HandshakeResponse(String response) {
		Map<String, String> a = XmlAttributes.of(response, "handshake");
		sessionId = a.get("ctx");
		// Only a non-empty all-digit ctx is accepted. A missing handshake element has no ctx, so
		// it throws too.
		if (sessionId == null || !sessionId.matches("\\d+")) {
			throw new IllegalArgumentException("Invalid handshake response: " + response);
		}
		authRequired = "Y".equalsIgnoreCase(a.get("auth"));
		// A missing or empty mode gives 'B'; only the first letter counts.
		mode = a.containsKey("mode") && a.get("mode").length() > 0 ? a.get("mode").charAt(0) : 'B';
		// A missing or non-numeric timeout gives 60 seconds.
		timeoutSeconds = parseInt(a.get("timeout"), 60);
		serverKey = a.get("serverKey");
		currentUrl = a.get("url");
		String level = a.get("logLevel");
		// An empty logLevel becomes null, the same as a missing one.
		logLevel = level == null || level.length() == 0 ? null : level;
		// Caching stays on unless cache is N in either case; Y, empty or missing keep it.
		noCache = "N".equalsIgnoreCase(a.get("cache"));
		// A missing or non-numeric limit gives 0, that is no limit.
		cacheLimit = parseInt(a.get("cacheLimit"), 0);
	}

	private static int parseInt(String text, int defaultValue) {
		try {
			// Spaces around the number are allowed: " 30 " gives 30.
			return text == null ? defaultValue : Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public boolean isAuthRequired() {
		return authRequired;
	}

	public char getMode() {
		return mode;
	}

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public String getServerKey() {
		return serverKey;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public boolean isNoCache() {
		return noCache;
	}

	public int getCacheLimit() {
		return cacheLimit;
	}
}
