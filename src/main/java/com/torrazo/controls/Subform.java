package com.torrazo.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view of a subform control: a container inside its parent form, holding the controls of the task it
 * shows (or taking the place of a special control).
 */
public class Subform extends WallpaperContainer {
	private final View parentView;

	public Subform(Context context, View parentView) {
		super(context);
		this.parentView = parentView;
	}

	/** adds the subform to the container it stands in */
	public void initialize() {
		// Only added while it has no parent, since a view with a parent can't be added again. A
		// parent that is not a ViewGroup takes nothing.
		if (parentView instanceof ViewGroup && getParent() == null)
			((ViewGroup) parentView).addView(this);
	}

	public View getParentView() {
		return parentView;
	}
}
