/*
 * Parses the server's xmlerr reply into a numeric code and a message, using the server URL for a
 * message when the element carries no text.
 */
package com.torrazo.richclient.serverinnerclasses;

import com.torrazo.richclient.ServerConnectionBase;

/**
 * An error that the server reports instead of an answer:
 * <pre>
 * &lt;xmlerr code="-197"&gt;the message&lt;/xmlerr&gt;
 * </pre>
 */
public class XmlErrorParser {
	private final String errorMessage;
	private final int errorCode;

	public XmlErrorParser(ServerConnectionBase connection, String response) {
		String code = XmlAttributes.of(response, "xmlerr").get("code");
		int parsed;
		try {
			// A missing or non-numeric code becomes 0.
			parsed = code == null ? 0 : Integer.parseInt(code.trim());
		}
		catch (NumberFormatException e) {
			parsed = 0;
		}
		errorCode = parsed;
		// Without an xmlerr tag, the negative start makes indexOf search from 0.
		int start = response.indexOf('>', response.indexOf("<xmlerr"));
		int end = response.lastIndexOf("</xmlerr>");
		String message = start != -1 && end > start ? XmlAttributes.unescape(response.substring(start + 1, end).trim()) : "";
		// For example, code -197 with an empty body gives "Error -197 reported by the server "
		// plus the connection's URL.
		if (message.length() == 0) {
			message = "Error " + errorCode + " reported by the server " + connection.getServerUrl();
		}
		errorMessage = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
