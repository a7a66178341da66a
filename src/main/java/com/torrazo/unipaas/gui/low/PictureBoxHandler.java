/*
 * One shared listener serves every image view; addHandler makes it the click listener, replacing
 * any earlier one, and each click reaches the dispatcher as a CLICK without a value.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

/**
 * Raises a click for image controls.
 */
public class PictureBoxHandler implements View.OnClickListener {
	private static final PictureBoxHandler instance = new PictureBoxHandler();

	public static PictureBoxHandler getInstance() {
		return instance;
	}

	public void addHandler(View view) {
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		EventDispatcher.getInstance().dispatchEvent(EventType.CLICK, view, null);
	}
}
