package com.torrazo.richclient.util;

/** the place and size of a window, as the client reports them to the server */
public class Coordinates {
	/**
	 * Stored as given; no check for negative width or height.
	 */
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public Coordinates(int x, int y, int width, int height) {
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

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
