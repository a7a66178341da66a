package com.torrazo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Scrolls a form that is wider than the window.
 */
public class MgHorizontalScroll extends HorizontalScrollView {
	public MgHorizontalScroll(Context context) {
		super(context);
		// Stretches the form to at least the window width; the layout-file constructor does not
		// set this.
		setFillViewport(true);
	}

	public MgHorizontalScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
