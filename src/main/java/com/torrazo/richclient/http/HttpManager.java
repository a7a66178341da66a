package com.torrazo.richclient.http;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.http.HttpConfig;
import com.torrazo.http.HttpException;
import com.torrazo.http.HttpHandler;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.cache.CacheManager;
import com.torrazo.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the client's HTTP requests (java.net): headers, cookies, timeouts, a cache of answers to repeated reads, and
 * retries decided by the current error handler.
 */
public class HttpManager {
	/** Default timeout of a request, in milliseconds. */
	public static int defaultTimeout = 60000;

	/**
	 * One manager per process, created on first use; resetInstance makes the next getInstance
	 * build a new one.
	 */
	private static HttpManager instance;

	/** Session cookies kept over a reset of the manager (persist), dropped by clearSession. */
	private static final List<HttpCookie> persistedCookies = Collections.synchronizedList(new ArrayList<HttpCookie>());

	private final SessionCookies cookieManager = new SessionCookies();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final HttpRequestOptions settings;
	private int timeout = defaultTimeout;
	private HttpHandler currentHandler;

	private HttpManager() {
		// A new manager starts with the persisted cookies, added without a URI, so they outlive
		// resetInstance.
		for (HttpCookie cookie : persistedCookies) {
			cookieManager.getCookieStore().add(null, cookie);
		}
		settings = new HttpRequestOptions(this);
	}

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	public static synchronized void resetInstance() {
		// Only the reference is dropped; persisted cookies remain and seed the next instance.
		instance = null;
	}

	/** Forgets the session cookies, so that the next session starts anew. */
	public static synchronized void clearSession() {
		// Both places are cleared: otherwise the current instance would still send the cookies, or
		// the next one would load them again.
		persistedCookies.clear();
		if (instance != null) {
			instance.cookieManager.getCookieStore().removeAll();
		}
	}

	public void setTimeout(int timeout) {
		// Zero or a negative value is ignored and the previous timeout stays.
		if (timeout > 0) {
			this.timeout = timeout;
		}
	}

	public int getTimeout() {
		return timeout;
	}

	public void setHeader(String name, String value) {
		// headers is locked here and in send, so a header set during a request waits until the
		// headers were copied to the connection.
		synchronized (headers) {
			headers.put(name, value);
		}
	}

	public HttpRequestOptions getSettings() {
		return settings;
	}

	public SessionCookies getCookieManager() {
		return cookieManager;
	}

	public HttpHandler getCurrentHandler() {
		return currentHandler;
	}

	public void setCurrentHandler(HttpHandler handler) {
		this.currentHandler = handler;
	}

	/** Parameters added to the initial request (execution property HTTPExtraParams). */
	public String getExtraParams() {
		return ClientManager.getInstance().getProperty("HTTPExtraParams");
	}

	/** Requests and answers are not compressed. */
	public String getCompressionLevel() {
		return "NONE";
	}

	/** Reads a URL with the given options; errors of the server are returned as its answer. */
	public byte[] fetch(String url, Object body, HttpRequestOptions options) throws HttpException {
		return execute(url, body, null, false, false, options, new ValueHolder(false));
	}

	/**
	 * Sends a request and returns the answer's body.
	 *
	 * @param url the full URL
	 * @param body null for GET; a String (form-encoded) or byte[] (octet stream) for POST
	 * @param cookieName the session cookie to remember when setSessionCookieIfReceived
	 * @param setSessionCookieIfReceived whether a received cookie of that name is kept for the next sessions
	 * @param flagErrors whether an error answer sets unAuthorized (the caller then checks the body)
	 * @param options cache, retry and log options
	 * @param unAuthorized receives true when the server answered with an error
	 */
	public byte[] execute(String url, Object body, String cookieName, boolean setSessionCookieIfReceived, boolean flagErrors,
			HttpRequestOptions options, ValueHolder unAuthorized) throws HttpException {
		// Cleared first so a value left by an earlier call never reaches this one.
		unAuthorized.value = false;
		// the session protocol (RICHCLIENT requests) is never cached, only plain reads of files
		boolean cacheable = options.isUseCache() && body == null && !url.contains("RICHCLIENT=");
		int attempt = 0;
		while (true) {
			// attempt counts from 1 and goes to the handler, which alone ends the retries; without
			// retryOnError or a handler, the first failure is thrown.
			attempt++;
			try {
				byte[] answer = send(url, body, cookieName, setSessionCookieIfReceived, flagErrors, options, unAuthorized, cacheable);
				if (options.isLogEnabled() && Logger.getInstance() != null) {
					Logger.getInstance().writeDevToLog("HTTP answer from " + url + ": " + answer.length + " bytes");
				}
				return answer;
			}
			catch (HttpException e) {
				// The handler set on this manager comes before the global one of HttpConfig.
				HttpHandler handler = currentHandler != null ? currentHandler : HttpConfig.errorHandler;
				if (!options.isRetryOnError() || handler == null || !handler.shouldRetry(url, e, attempt)) {
					throw e;
				}
			}
		}
	}

	private byte[] send(String url, Object body, String cookieName, boolean setSessionCookieIfReceived, boolean flagErrors,
			HttpRequestOptions options, ValueHolder unAuthorized, boolean cacheable) throws HttpException {
		HttpURLConnection connection = null;
		try {
			// The URI is built before connecting, so a malformed URL fails as "Invalid URL"; it
			// also selects the cookies to send.
			URI uri = new URI(url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(options.getTimeout());
			connection.setReadTimeout(options.getTimeout());
			// The platform's cache is off; caching goes only through CacheManager below.
			connection.setUseCaches(false);
			synchronized (headers) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			StringBuilder cookies = new StringBuilder();
			for (HttpCookie cookie : cookieManager.getCookieStore().get(uri)) {
				if (cookies.length() > 0) {
					cookies.append("; ");
				}
				cookies.append(cookie.getName()).append('=').append(cookie.getValue());
			}
			if (cookies.length() > 0) {
				connection.setRequestProperty("Cookie", cookies.toString());
			}
			// If-Modified-Since is sent only with a cached copy and a time stamp above 0, so a 304
			// can be answered from the cache.
			byte[] cached = cacheable ? readCached(url) : null;
			if (cached != null && HttpConfig.getTimeStampHandler != null && HttpConfig.getTimeStampHandler.getTimeStamp() > 0) {
				connection.setIfModifiedSince(HttpConfig.getTimeStampHandler.getTimeStamp());
			}
			if (HttpConfig.requestHandler != null) {
				HttpConfig.requestHandler.prepare(connection);
			}
			if (HttpConfig.beforeHttpSubmitHandler != null) {
				HttpConfig.beforeHttpSubmitHandler.onSubmit(url);
			}

			// A body makes this a POST; byte[] is sent as is, anything else as its toString in
			// UTF-8.
			if (body != null) {
				byte[] data;
				if (body instanceof byte[]) {
					data = (byte[]) body;
					connection.setRequestProperty("Content-Type", "application/octet-stream");
				}
				else {
					data = body.toString().getBytes("UTF-8");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				}
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				// Fixed-length streaming sends Content-Length without buffering; data.length must
				// equal the bytes written.
				connection.setFixedLengthStreamingMode(data.length);
				OutputStream out = connection.getOutputStream();
				out.write(data);
				out.close();
			}

			int status = connection.getResponseCode();
			if (HttpConfig.afterHttpReceiveHandler != null) {
				HttpConfig.afterHttpReceiveHandler.onReceive(status);
			}
			// Cookies are kept before the status is checked, so an error answer's Set-Cookie still
			// counts.
			keepCookies(uri, connection, cookieName, setSessionCookieIfReceived);

			if (status == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null) {
				return cached;
			}
			// getErrorStream may be null for an error status; the answer is then empty.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] answer = in == null ? new byte[0] : readAll(in);
			if (HttpConfig.responseHandler != null) {
				HttpConfig.responseHandler.onResponse(url, status);
			}

			if (status >= 400) {
				// A 404 or 410 for a cached URL drops the cached copy and marks it obsolete.
				if (cached != null && (status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_GONE)) {
					CacheManager.getInstance().remove(url);
					if (HttpConfig.markObsoleteHandler != null) {
						HttpConfig.markObsoleteHandler.markObsolete(url);
					}
				}
				// Throws unless flagErrors is set and the body has content; otherwise the body is
				// returned with unAuthorized true for the caller to check.
				if (!flagErrors || answer.length == 0) {
					throw new HttpException("HTTP " + status + " " + connection.getResponseMessage() + ": " + url, status);
				}
				unAuthorized.value = true;
				return answer;
			}
			// A success status can still carry an error report; it is flagged, and still cached
			// when cacheable.
			if (flagErrors && isErrorAnswer(answer)) {
				unAuthorized.value = true;
			}
			if (cacheable) {
				CacheManager.getInstance().put(url, answer);
				// The server's Last-Modified becomes the time stamp for the next
				// If-Modified-Since.
				if (connection.getLastModified() > 0 && HttpConfig.setTimeStampHandler != null) {
					HttpConfig.setTimeStampHandler.setTimeStamp(connection.getLastModified());
				}
			}
			return answer;
		}
		catch (IOException e) {
			// I/O failures, timeouts included, reach afterHttpReceiveHandler as status -1 and
			// become HttpException -1, which the retry handler then sees.
			if (HttpConfig.afterHttpReceiveHandler != null) {
				HttpConfig.afterHttpReceiveHandler.onReceive(-1);
			}
			throw new HttpException(e.getClass().getSimpleName() + ": " + e.getMessage() + " (" + url + ")", -1);
		}
		catch (java.net.URISyntaxException | IllegalArgumentException e) {
			throw new HttpException("Invalid URL: " + url, -1);
		}
		finally {
			if (connection != null) {
				// Runs on every path, the cached return included.
				connection.disconnect();
			}
		}
	}

	/** An answer that the caller has to check: an error report of the server rather than data. */
	private static boolean isErrorAnswer(byte[] answer) {
		// Only the first 16 bytes are decoded, with the platform charset; "<HTML" matches in any
		// case, while "EXCEPTION" must be the whole trimmed start.
		String start = new String(answer, 0, Math.min(answer.length, 16)).trim();
		return start.startsWith("<xmlerr") || start.regionMatches(true, 0, "<HTML", 0, 5) || start.equals("EXCEPTION");
	}

	private void keepCookies(URI uri, HttpURLConnection connection, String cookieName, boolean setSessionCookieIfReceived) {
		List<String> received = connection.getHeaderFields().get("Set-Cookie");
		// Without Set-Cookie the store is left unchanged.
		if (received == null) {
			return;
		}
		for (String header : received) {
			for (HttpCookie cookie : HttpCookie.parse(header)) {
				cookieManager.getCookieStore().add(uri, cookie);
				// Only the cookie named cookieName is persisted, and only when asked; the others
				// live in this manager alone.
				if (setSessionCookieIfReceived && cookie.getName().equals(cookieName)) {
					persistedCookies.add(cookie);
				}
			}
		}
	}

	private static byte[] readCached(String url) throws IOException {
		File file = CacheManager.getInstance().get(url);
		// A cache file gone between get and read throws FileNotFoundException, which send turns
		// into an HttpException.
		return file == null ? null : readAll(new FileInputStream(file));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// The given stream is closed here, so callers don't close it.
		in.close();
		return out.toByteArray();
	}

	/**
	 * The cookies of the session; persist keeps them over a reset of the manager.
	 */
	public static class SessionCookies extends CookieManager {
		public void persist() {
			synchronized (persistedCookies) {
				// Replaces the persisted cookies with every cookie of this store, not just the
				// session cookie.
				persistedCookies.clear();
				persistedCookies.addAll(getCookieStore().getCookies());
			}
		}
	}
}
