/*
 * Stand-in for the support library's AppCompatSpinner, which no registry here serves:
 * the framework Spinner does the same work.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class AppCompatSpinner extends Spinner {

	public AppCompatSpinner(Context context) {
		super(context);
	}

	public AppCompatSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppCompatSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
