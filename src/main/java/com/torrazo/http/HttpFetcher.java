package com.torrazo.http;

import android.util.Xml;

import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.http.HttpRequestOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding of request parameters and plain reads of a URL's content.
 */
public class HttpFetcher {
	/** Whether plain content reads (getContent) may go to the network. */
	public static boolean enabled = true;

	/** The Java charset name of an encoding (the enum's name, UTF_8, is not one). */
	public static String charsetOf(Xml.Encoding encoding) {
		// UTF_8 gives UTF-8, ISO_8859_1 gives ISO-8859-1. All four encodings map to charsets every
		// Java platform supports.
		return encoding.name().replace('_', '-');
	}

	public static String encode(String text, Xml.Encoding encoding) {
		// Null encodes to the empty string, not to "null".
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, charsetOf(encoding));
		}
		catch (UnsupportedEncodingException e) {
			// Not expected for the four standard names; wrapped so that callers see no checked
			// exception.
			throw new IllegalArgumentException(e);
		}
	}

	public static String decode(String text, Xml.Encoding encoding) {
		if (text == null) {
			return "";
		}
		try {
			return URLDecoder.decode(text, charsetOf(encoding));
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Reads the content of the given URL as text.
	 */
	public static String getContent(String url, Xml.Encoding encoding) throws HttpException {
		if (!enabled) {
			// Refused before any request is built; -1 because nothing was sent.
			throw new HttpException("HTTP access is disabled: " + url, -1);
		}
		HttpRequestOptions options = new HttpRequestOptions(HttpManager.getInstance());
		// These reads bypass the HTTP manager's cache.
		options.setUseCache(false);
		byte[] content = HttpManager.getInstance().fetch(url, null, options);
		try {
			return new String(content, charsetOf(encoding));
		}
		catch (UnsupportedEncodingException e) {
			throw new HttpException(e.getMessage(), -1);
		}
	}
}
