/*
 * A mutable rectangle with public origin and size fields; only the origin has getters.
 */
package com.prirara.java.elemnts;

/** a rectangle: its origin and size */
public class RectBounds {
	public int x;
	public int y;
	public int width;
	public int height;

	/**
	 * All four fields start at zero.
	 */
	public RectBounds() {
	}

	public RectBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
