package com.torrazo.richclient.gui;

/**
 * The directions in which a control takes the focus when the user moves through the form.
 */
public enum FocusMode {
	/**
	 * getCode returns these numbers, not the ordinal, so reordering the constants keeps each code.
	 */
	BOTH(1), FOREWORD(2), BACKWARD(3);

	private final int code;

	FocusMode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
