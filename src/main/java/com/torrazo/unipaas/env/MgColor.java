package com.torrazo.unipaas.env;

/**
 * a color of the application: rgb and alpha, or the system default color, or transparent
 */
public class MgColor {
	private int red;
	private int green;
	private int blue;
	private int alpha = 255;
	private boolean isDefault;
	private boolean transparent;

	public MgColor() {
	}

	/**
	 * @param argb the color as 0xAARRGGBB
	 */
	public MgColor(int argb) {
		// Unsigned shift; with the masks, 0x80336699 gives alpha 128, red 0x33, green 0x66, blue
		// 0x99.
		alpha = (argb >>> 24) & 0xFF;
		red = (argb >> 16) & 0xFF;
		green = (argb >> 8) & 0xFF;
		blue = argb & 0xFF;
	}

	/**
	 * reads a color of a color table: "default", "transparent" or #RRGGBB / #AARRGGBB
	 */
	public static MgColor parse(String text) {
		MgColor color;
		String value = text == null ? "" : text.trim();
		// Null, blank and "default" give the default marker with zero rgb and alpha 255.
		if (value.length() == 0 || value.equalsIgnoreCase("default")) {
			color = new MgColor();
			color.isDefault = true;
		} else if (value.equalsIgnoreCase("transparent")) {
			color = new MgColor();
			color.transparent = true;
			color.alpha = 0;
		} else {
			String hex = value.startsWith("#") ? value.substring(1) : value;
			// Text that is not hex throws NumberFormatException; parsing as long lets 8 digits
			// above 0x7FFFFFFF fit.
			long argb = Long.parseLong(hex, 16);
			// Up to 6 digits get full alpha, so "#336699" becomes 0xFF336699; 8 digits keep their
			// own alpha.
			color = new MgColor((int) (hex.length() <= 6 ? (argb | 0xFF000000L) : argb));
		}
		return color;
	}

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBlue() {
		return blue;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public int getAlpha() {
		return alpha;
	}

	public boolean isDefaultColor() {
		return isDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isTransparent() {
		return transparent;
	}
}
