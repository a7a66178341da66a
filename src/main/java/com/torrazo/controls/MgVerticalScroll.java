package com.torrazo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolls a form that is taller than the window.
 */
public class MgVerticalScroll extends ScrollView {
	public MgVerticalScroll(Context context) {
		super(context);
		// Fill viewport stretches a shorter form to the scroll view's full height.
		setFillViewport(true);
	}

	public MgVerticalScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
