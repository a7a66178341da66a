package com.torrazo.richclient.sources;

/**
 * The application's sources and the local tables can't be brought together.
 */
public class SourceException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked: callers must handle it; the cause holds the underlying failure.
	 */
	public SourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
