package com.torrazo.unipaas.gui;

/**
 * The frame of a form's window.
 */
public enum FormBorderStyle {
	FORM_BORDER_STYLE_NONE,
	FORM_BORDER_STYLE_FIXED_SINGLE,
	FORM_BORDER_STYLE_FIXED_TOOL_WINDOW,
	FORM_BORDER_STYLE_SIZABLE,
	FORM_BORDER_STYLE_SIZABLE_TOOL_WINDOW
}
