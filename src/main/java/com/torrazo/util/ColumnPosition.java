/*
 * Mutable result of locateColumn: character index, or total width when past the end, plus split
 * flags.
 */
package com.torrazo.util;

class ColumnPosition {
	int index = 0;
	int width = 0;
	boolean isSplit = false;
	boolean isBeyondEnd = false;
}
