package com.torrazo.unipaas.gui;

/**
 * How an image is fitted into its control.
 */
public enum ImageStyle {
	CTRL_IMAGE_STYLE_TILED,
	CTRL_IMAGE_STYLE_COPIED,
	CTRL_IMAGE_STYLE_DISTORTED,
	CTRL_IMAGE_STYLE_SCALE_FIT,
	CTRL_IMAGE_STYLE_SCALE_FILL
}
