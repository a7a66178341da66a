package com.torrazo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A view that holds controls placed at their bounds (forms, subforms, tab pages, group boxes).
 * It is active while its form is the one the user works in.
 */
public class ContainerLayout extends RelativeLayout {
	/**
	 * A new container starts active; only setActive changes this.
	 */
	private boolean active = true;

	/**
	 * The two constructors serve creation from code and inflation from a layout file.
	 */
	public ContainerLayout(Context context) {
		super(context);
	}

	public ContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
