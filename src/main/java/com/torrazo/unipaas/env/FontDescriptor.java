/*
 * Holds one fixed entry of the application's font table: its number, name, point size, style bits
 * and underline flag, all set once by the constructor.
 */
package com.torrazo.unipaas.env;

/**
 * a font of the application's font table
 */
public class FontDescriptor {
	/**
	 * The font's table id, or 0 for the sans-serif fallback that Environment.getFont builds.
	 */
	private final int fontIndex;
	private final String name;
	public final int size;
	/** 1 bold, 2 italic */
	public final int style;
	private final boolean underline;

	public FontDescriptor(int fontIndex, String name, int size, int style, boolean underline) {
		this.fontIndex = fontIndex;
		this.name = name;
		this.size = size;
		this.style = style;
		this.underline = underline;
	}

	public int getFontIndex() {
		return fontIndex;
	}

	public String getName() {
		return name;
	}

	public boolean isUnderline() {
		return underline;
	}
}
