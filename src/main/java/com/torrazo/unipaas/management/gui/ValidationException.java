package com.torrazo.unipaas.management.gui;

import com.torrazo.util.MessageKeys;

/**
 * Thrown when a typed value is refused by the picture or the range of its field.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String messageKey;

	/**
	 * A value outside the range of the field.
	 */
	public ValidationException() {
		// Without a key, the refusal is taken as a value outside the range.
		this(MessageKeys.NOT_IN_RANGE);
	}

	/**
	 * @param messageKey
	 *           the key of the message shown to the user
	 */
	public ValidationException(String messageKey) {
		// The key is also the exception's message, so logs show the key rather than the text shown
		// to the user.
		super(messageKey);
		this.messageKey = messageKey;
	}

	public String getMessageKey() {
		return messageKey;
	}
}
