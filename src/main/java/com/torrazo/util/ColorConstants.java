package com.torrazo.util;

/** colors of the controls when the form gives none (ARGB) */
public final class ColorConstants {
	/**
	 * Opaque: alpha 0xFF, with red, green and blue each 0x80.
	 */
	public static final int DEFAULT_BORDER_COLOR = 0xFF808080;

	private ColorConstants() {
	}
}
