package com.torrazo.unipaas.gui;

/**
 * How a radio button is drawn.
 */
public enum RadioButtonKind {
	BUTTON
}
