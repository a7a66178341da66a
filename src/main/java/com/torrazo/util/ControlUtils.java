package com.torrazo.util;

import android.view.View;

import com.torrazo.unipaas.gui.low.ViewTag;
import com.torrazo.unipaas.management.gui.ControlBase;

public final class ControlUtils {
	private ControlUtils() {
	}

	/** the control a view shows; null for a view of no control */
	public static ControlBase getControl(View view) {
		// A null view, or a tag of any other type, gives null rather than a ClassCastException.
		Object tag = view == null ? null : view.getTag();
		return (tag instanceof ViewTag) ? ((ViewTag) tag).getControl() : null;
	}
}
