package com.torrazo.unipaas.gui;

/**
 * A point, or a range (x = start, y = end) such as a text selection.
 */
public class Point2 {
	public int x;
	/**
	 * For a range, y is the end position, not a height.
	 */
	public int y;

	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
