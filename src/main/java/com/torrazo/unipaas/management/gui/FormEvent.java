package com.torrazo.unipaas.management.gui;

/**
 * An event of a form (load, close, record change), by its internal event code.
 */
public class FormEvent {
	/**
	 * The code is fixed at construction; the event holds nothing else.
	 */
	private final int code;

	public FormEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
