package com.torrazo.unipaas.gui;

/**
 * Where a menu is shown.
 */
public enum MenuStyle {
	MENU_STYLE_PULLDOWN,
	MENU_STYLE_CONTEXT,
	MENU_STYLE_ACTION_BAR,
	MENU_STYLE_NAVIGATION_DRAWER
}
