package com.torrazo.util;

/** the codes a parsed picture holds in its buffer for the positions that take a number: 4, a digit ('#') */
public final class PictureSymbols {
	/**
	 * Buffer codes are compared as char values. Code 4 is the only numeric one.
	 */
	public static final char[] NUMERIC_SYMBOLS = { (char) 4 };

	private PictureSymbols() {
	}
}
