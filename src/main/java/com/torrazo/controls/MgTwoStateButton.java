package com.torrazo.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.prirara.java.elemnts.TileList;

/**
 * A check box in the two-state button style: a toggle button, whose image list holds the unchecked and
 * the checked image.
 */
public class MgTwoStateButton extends ToggleButton implements TextControl {
	public MgTwoStateButton(Context context) {
		super(context);
	}

	public MgTwoStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageList(TileList images) {
		// Fewer than two images leaves the background unchanged.
		if (images == null || images.size() < 2)
			return;
		StateListDrawable states = new StateListDrawable();
		// Image 1 is the checked image and image 0 the unchecked one.
		states.addState(new int[] { android.R.attr.state_checked }, (Drawable) images.get(1));
		// The first matching state wins, and the empty set matches every state, so it must come
		// after the checked one.
		states.addState(new int[] {}, (Drawable) images.get(0));
		setBackgroundDrawable(states);
	}
}
