package com.torrazo.util;

/** the colors of the app's theme (ARGB) */
public final class ThemeColors {
	/** the action bar's color: the primary color of the light Material theme the app uses (AppTheme) */
	public static int primaryColor = 0xFFF5F5F5;

	/**
	 * No instances. primaryColor is static but not final, so it can be reassigned at run time.
	 */
	private ThemeColors() {
	}
}
