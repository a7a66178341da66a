package com.torrazo.unipaas.gui;

/**
 * Direction of a gradient fill.
 */
public enum GradientStyle {
	NONE,
	HORIZONTAL,
	HORIZONTAL_SYMMETRIC,
	VERTICAL,
	VERTICAL_SYMMETRIC,
	DIAGONAL_LEFT,
	DIAGONAL_LEFT_SYMMETRIC,
	DIAGONAL_RIGHT,
	DIAGONAL_RIGHT_SYMMETRIC
}
