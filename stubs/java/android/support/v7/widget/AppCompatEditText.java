/*
 * Stand-in for the support library's AppCompatEditText, which no registry here serves:
 * a framework EditText whose context is wrapped in a TintContextWrapper, as the support library did.
 */
package android.support.v7.widget;

import android.content.Context;
import android.support.v7.internal.widget.TintContextWrapper;
import android.util.AttributeSet;
import android.widget.EditText;

public class AppCompatEditText extends EditText {

	public AppCompatEditText(Context context) {
		this(context, null);
	}

	public AppCompatEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	/**
	 * No tinting here, unlike the support widget.
	 */
	public AppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(TintContextWrapper.wrap(context), attrs, defStyleAttr);
	}
}
