/*
 * One shared listener serves every label view; addHandler makes it the click listener, replacing
 * any earlier one, and each click becomes a CLICK event without a value.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

/**
 * Raises a click for labels and hypertext buttons.
 */
public class LabelHandler implements View.OnClickListener {
	private static final LabelHandler instance = new LabelHandler();

	public static LabelHandler getInstance() {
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
