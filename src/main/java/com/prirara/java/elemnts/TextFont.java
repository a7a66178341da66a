package com.prirara.java.elemnts;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/** a font as the views use it: the typeface, the size in pixels and underlining */
public class TextFont {
	private Typeface typeface = Typeface.DEFAULT;
	private int size;
	private boolean underline;

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	/** sets the view's typeface, its text size when one is given, and underlining */
	public void applyTo(TextView view) {
		view.setTypeface(typeface);
		// A size of 0 or less keeps the view's current text size; a given size is in raw pixels,
		// not scaled for density.
		if (size > 0)
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		int flags = view.getPaintFlags();
		// Only the underline flag changes; the other paint flags are kept.
		view.setPaintFlags(underline ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
	}
}
