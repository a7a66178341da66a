/*
 * A changeable rectangle with public origin and size fields; the empty constructor leaves all four
 * at zero.
 */
package com.torrazo.unipaas.gui;

/**
 * A rectangle: origin and size.
 */
public class Rect2 {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect2() {
	}

	public Rect2(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
