package com.torrazo.unipaas.gui;

/**
 * A size in fractional units (font metrics, dots per unit).
 */
public class SizeF {
	public float width;
	public float height;

	public SizeF(double width, double height) {
		// Narrowed to float, so values keep only about 7 significant digits.
		this.width = (float) width;
		this.height = (float) height;
	}
}
