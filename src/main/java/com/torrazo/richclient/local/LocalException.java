package com.torrazo.richclient.local;

/**
 * An error of the local data that ends the handling of an event.
 */
public class LocalException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it passes up through methods that do not declare it.
	 */
	public LocalException(String message) {
		super(message);
	}

	public LocalException(String message, Throwable cause) {
		super(message, cause);
	}
}
