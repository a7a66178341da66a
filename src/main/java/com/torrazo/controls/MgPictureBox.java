/*
 * An image view: built in code it scales by matrix; inflated, it takes its scale type from its
 * attributes.
 */
package com.torrazo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image control.
 */
public class MgPictureBox extends ImageView {
	public MgPictureBox(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public MgPictureBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
