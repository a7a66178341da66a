package com.torrazo.unipaas.gui;

/**
 * The screen orientation a form asks for.
 */
public enum FormOrientation {
	PORTRAIT,
	LANDSCAPE
}
