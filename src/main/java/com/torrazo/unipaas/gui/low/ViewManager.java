package com.torrazo.unipaas.gui.low;

import android.view.View;

/**
 * Keeps the state of a composite view beside the view (kept in its tag).
 */
public class ViewManager {
	/**
	 * Final: a manager stays bound to the one view it was created with.
	 */
	protected final View view;

	public ViewManager(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
