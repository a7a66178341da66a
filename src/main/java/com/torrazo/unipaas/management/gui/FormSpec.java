package com.torrazo.unipaas.management.gui;

/**
 * How a form is opened: as a popup, as the navigation drawer, with or without its title bar.
 */
public class FormSpec {
	public final boolean isPopup;
	public final boolean isNavigationDrawer;
	/**
	 * The three flags are independent and are stored exactly as given.
	 */
	public final boolean showTitleBar;

	public FormSpec(boolean isPopup, boolean isNavigationDrawer, boolean showTitleBar) {
		this.isPopup = isPopup;
		this.isNavigationDrawer = isNavigationDrawer;
		this.showTitleBar = showTitleBar;
	}
}
