package com.torrazo.richclient.remote;

/**
 * A request to the application server that failed: the server's error (with its code) or a failure to reach it.
 * Unchecked: it passes through the session's layers up to the one that reports it.
 */
public class RemoteException extends RuntimeException {
	/**
	 * Stays 0 when a constructor without a code is used, so 0 means the server gave none.
	 */
	private int errorCode;

	public RemoteException(String message) {
		super(message);
	}

	public RemoteException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public RemoteException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The server's error code (negative), 0 when the server did not give one. */
	public int getErrorCode() {
		return errorCode;
	}
}
