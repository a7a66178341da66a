package com.torrazo.controls;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * A control's background: a rounded rectangle filled with the background colour, with a border.
 */
class CustomBackgroundDrawable extends GradientDrawable {
	CustomBackgroundDrawable(int backgroundColor, int alpha, int borderColor, int cornerRadius, int borderWidth, View view) {
		// Corner radius and border width are given in dp; density turns them into pixels.
		float density = view.getResources().getDisplayMetrics().density;
		setShape(RECTANGLE);
		setColor(backgroundColor);
		setAlpha(alpha);
		setCornerRadius(cornerRadius * density);
		// A positive width never draws under one pixel: 1 at density 0.3 rounds to 0 but stays 1.
		if (borderWidth > 0)
			setStroke(Math.max(1, Math.round(borderWidth * density)), borderColor);
	}
}
