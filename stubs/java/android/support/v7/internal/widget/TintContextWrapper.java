/*
 * Stand-in for the support library's TintContextWrapper, which no registry here serves:
 * a plain ContextWrapper around the context that a support widget was created with.
 */
package android.support.v7.internal.widget;

import android.content.Context;
import android.content.ContextWrapper;

public class TintContextWrapper extends ContextWrapper {

	private TintContextWrapper(Context base) {
		super(base);
	}

	public static Context wrap(Context context) {
		return context instanceof TintContextWrapper ? context : new TintContextWrapper(context);
	}
}
