package com.torrazo.unipaas.management.gui;

/**
 * A popup (or tooltip) shown at a point of a form.
 */
public class PopupSpec {
	public final String text;
	public final int x;
	public final int y;

	/**
	 * The point is stored as passed, with no bounds check against the form.
	 */
	public PopupSpec(String text, int x, int y) {
		this.text = text;
		this.x = x;
		this.y = y;
	}
}
