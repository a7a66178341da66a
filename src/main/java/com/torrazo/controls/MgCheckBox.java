/*
 * Wraps the platform check box as a text control, passing both constructors straight to the base
 * class.
 */
package com.torrazo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box control.
 */
public class MgCheckBox extends CheckBox implements TextControl {
	public MgCheckBox(Context context) {
		super(context);
	}

	public MgCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
