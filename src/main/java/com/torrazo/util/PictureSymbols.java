package com.torrazo.util;

/** the characters a numeric picture holds besides its digit positions */
public final class PictureSymbols {
	public static final char[] NUMERIC_SYMBOLS = { '+', '-', '.', ',', '$', '%', '(', ')', '*' };

	private PictureSymbols() {
	}
}
