package com.prirara.java.elemnts;

import android.view.Gravity;

/** the nine places of content in a control, each with the view gravity that puts it there */
public enum Alignment {
	/**
	 * LEFT and RIGHT are absolute gravities, so these places do not mirror in right-to-left
	 * layouts.
	 */
	TopLeft(Gravity.TOP | Gravity.LEFT),
	TopCenter(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
	TopRight(Gravity.TOP | Gravity.RIGHT),
	MiddleLeft(Gravity.CENTER_VERTICAL | Gravity.LEFT),
	MiddleCenter(Gravity.CENTER),
	MiddleRight(Gravity.CENTER_VERTICAL | Gravity.RIGHT),
	BottomLeft(Gravity.BOTTOM | Gravity.LEFT),
	BottomCenter(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
	BottomRight(Gravity.BOTTOM | Gravity.RIGHT);

	private final int gravity;

	Alignment(int gravity) {
		this.gravity = gravity;
	}

	public int getGravity() {
		return gravity;
	}
}
