/*
 * Gives a container a background image that fills it; each constructor adds a stretched image
 * view, and getWallpaper hands that view out so callers can set the picture.
 */
package com.torrazo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A container with a wallpaper: an image view behind the controls (the first child), filling the container.
 */
public class WallpaperContainer extends ContainerLayout {
	private final ImageView wallpaper;

	public WallpaperContainer(Context context) {
		super(context);
		wallpaper = new ImageView(context);
		// FIT_XY stretches the image to the container's exact width and height, so the aspect
		// ratio is not kept.
		wallpaper.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(wallpaper, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WallpaperContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		wallpaper = new ImageView(context);
		wallpaper.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(wallpaper, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ImageView getWallpaper() {
		return wallpaper;
	}
}
