/*
 * A mutable size in pixels: width and height are plain ints, set by constructor or setters, with
 * no range checks.
 */
package com.prirara.java.elemnts;

/** a size in pixels: width and height */
public class ElementRegistry {
	private int width;
	private int height;

	/**
	 * Leaves width and height at zero.
	 */
	public ElementRegistry() {
	}

	public ElementRegistry(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
