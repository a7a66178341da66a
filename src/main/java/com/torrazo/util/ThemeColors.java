package com.torrazo.util;

/** the colors of the app's theme (ARGB) */
public final class ThemeColors {
	/** the action bar's color */
	public static int primaryColor = 0xFF3F51B5;

	private ThemeColors() {
	}
}
