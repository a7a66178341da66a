package com.torrazo.unipaas.management.gui;

/**
 * An event of a window (activation, resize, close), by its internal event code.
 */
public class WindowEvent {
	private final int code;

	/**
	 * The code is kept as given; nothing checks that it names a window event.
	 */
	public WindowEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
