package com.torrazo.richclient.util;

/**
 * The outcome of a command: success, or the message of its failure.
 */
public class OperationOutcome {
	private String errorMessage;

	public boolean isSuccess() {
		// Only a null message is success; an empty message still counts as failure.
		return getErrorMessage() == null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
