package com.torrazo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label control: a text view showing the control's text.
 */
public class MgLabel extends TextView implements TextControl {
	/**
	 * Both constructors keep the TextView defaults, and TextView's getText and setText serve as
	 * TextControl.
	 */
	public MgLabel(Context context) {
		super(context);
	}

	public MgLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
