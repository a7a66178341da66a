package com.torrazo.unipaas.gui;

/**
 * What a menu entry does when chosen.
 */
public enum MenuItemKind {
	/**
	 * TaskMenus maps kind codes M, S and Y here; any other code is INTERNAL_EVENT.
	 */
	MENU,
	SEPARATOR,
	INTERNAL_EVENT,
	SYSTEM_EVENT
}
