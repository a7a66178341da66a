package com.torrazo.controls;

/**
 * Names an image list: the image file, the style its images are drawn with, and whether the images are
 * kept as they are (not scaled).
 */
public class ImageListDescriptor {
	final String fileName;
	final int imageStyle;
	final boolean original;

	public ImageListDescriptor(String fileName, int imageStyle, boolean original) {
		// Null becomes empty and the name is trimmed, so " a.png" and "a.png" name the same list.
		this.fileName = fileName != null ? fileName.trim() : "";
		this.imageStyle = imageStyle;
		this.original = original;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ImageListDescriptor))
			return false;
		ImageListDescriptor that = (ImageListDescriptor) other;
		return fileName.equals(that.fileName) && imageStyle == that.imageStyle && original == that.original;
	}

	@Override
	public int hashCode() {
		// Built from the same three fields equals compares, so equal descriptors hash alike.
		return (fileName.hashCode() * 31 + imageStyle) * 2 + (original ? 1 : 0);
	}
}
