package com.torrazo.unipaas.gui;

/**
 * The style attributes of a view that a style property command sets.
 */
public enum PropertyKeys {
	BACKGROUND_COLOR,
	BORDER_COLOR,
	BORDER_FOCUS_COLOR,
	BORDER_FOCUS_WIDTH,
	BORDER_VISIBLE,
	BORDER_WIDTH,
	CORNER_RADIUS,
	GRADIENT_COLOR,
	GRADIENT_STYLE
}
