package com.torrazo.unipaas.gui.low;

import android.view.View;

/**
 * A click on the empty area of a subform gives the focus to the subform's first control.
 */
public class SubformHandler implements View.OnClickListener {
	private static final SubformHandler instance = new SubformHandler();

	public static SubformHandler getInstance() {
		return instance;
	}

	public void addHandler(View subform) {
		subform.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The next focusable view forward of the subform; nothing happens when there is none.
		View next = view.focusSearch(View.FOCUS_FORWARD);
		if (next != null)
			next.requestFocus();
	}
}
