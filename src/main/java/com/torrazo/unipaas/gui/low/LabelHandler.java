package com.torrazo.unipaas.gui.low;

import android.view.View;

/**
 * Raises a click for labels and hypertext buttons, once the view is clickable.
 */
public class LabelHandler implements View.OnClickListener {
	private static final LabelHandler instance = new LabelHandler();

	public static LabelHandler getInstance() {
		return instance;
	}

	public void addHandler(View view) {
		view.setOnClickListener(this);
		view.setClickable(false);
	}

	@Override
	public void onClick(View view) {
		EventDispatcher.getInstance().dispatchEvent(EventType.CLICK, view, null);
	}
}
