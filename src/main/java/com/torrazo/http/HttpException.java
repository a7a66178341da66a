package com.torrazo.http;

/**
 * A failure of the web server or of the connection to it (as opposed to an error that the application server reports).
 */
public class HttpException extends Exception {
	/**
	 * -1 for failures with no answer, such as disabled access or an unreadable charset.
	 */
	private final int statusCode;

	public HttpException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	/** The HTTP status, or -1 when no answer was received. */
	public int getStatusCode() {
		return statusCode;
	}
}
