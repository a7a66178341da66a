package com.torrazo.richclient.util;

/**
 * The result a command hands to its caller: ok, or an error message with the exception that caused it.
 */
public class OperationResult extends OperationOutcome {
	private Throwable cause;

	/** an ok result */
	public OperationResult() {
	}

	/** a failed result */
	public OperationResult(String errorMessage) {
		// A null message here makes an ok result.
		this(errorMessage, null);
	}

	public OperationResult(String errorMessage, Throwable cause) {
		setErrorMessage(errorMessage);
		this.cause = cause;
	}

	/** the result of a command's outcome */
	public OperationResult(OperationOutcome outcome) {
		// A null or successful outcome gives an ok result; a failed one keeps its message, with no
		// cause.
		if (outcome != null && !outcome.isSuccess())
			setErrorMessage(outcome.getErrorMessage() != null ? outcome.getErrorMessage() : "");
	}

	public boolean isOk() {
		return isSuccess();
	}

	public boolean succeeded() {
		return isSuccess();
	}

	public Throwable getCause() {
		return cause;
	}
}
