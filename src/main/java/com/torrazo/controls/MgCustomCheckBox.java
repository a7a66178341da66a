/*
 * Shows a check box as a platform switch and marks it as a text control; both constructors only
 * call the base class.
 */
package com.torrazo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A check box in the switch style.
 */
public class MgCustomCheckBox extends Switch implements TextControl {
	public MgCustomCheckBox(Context context) {
		super(context);
	}

	public MgCustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
