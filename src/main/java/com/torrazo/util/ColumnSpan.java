package com.torrazo.util;

/**
 * The characters of a text that cover a run of display columns: [start, end), and whether a
 * double-width character is cut at the leading or trailing edge.
 */
class ColumnSpan {
	/**
	 * end is exclusive, so end - start is the number of characters covered.
	 */
	int start = 0;
	int end = 0;
	boolean leadingSpace = false;
	boolean trailingSpace = false;
}
