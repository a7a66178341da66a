/*
 * Stand-in for the support library's AlertDialog, which no registry here serves:
 * the framework's android.app.AlertDialog and its Builder do the same work.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends android.app.AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
