package com.torrazo.util;

/** the border color of a text box when the form gives none (ARGB) */
public final class DefaultColors {
	/**
	 * Kept equal to ColorConstants; change the color there.
	 */
	public static final int BORDER_COLOR = ColorConstants.DEFAULT_BORDER_COLOR;

	private DefaultColors() {
	}
}
