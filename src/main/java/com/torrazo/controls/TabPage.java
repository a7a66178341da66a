package com.torrazo.controls;

import android.content.Context;

/**
 * One page of a tab control, holding the controls of its tab.
 */
public class TabPage extends ContainerLayout {
	private final MgTabControl tabControl;

	/**
	 * The owning tab control is fixed for the page's whole life.
	 */
	public TabPage(Context context, MgTabControl tabControl) {
		super(context);
		this.tabControl = tabControl;
	}

	public MgTabControl getTabControl() {
		return tabControl;
	}
}
