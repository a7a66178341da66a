package com.torrazo.unipaas.management.gui;

/**
 * An event of a component of a form, by its index, by its internal event code.
 */
public class ComponentEvent {
	/**
	 * The code is fixed at construction; the event holds nothing else.
	 */
	private final int code;

	public ComponentEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
