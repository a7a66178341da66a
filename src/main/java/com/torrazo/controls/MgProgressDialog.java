package com.torrazo.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * The progress box shown while the client waits for the server: it appears only when the wait lasts longer
 * than the timeout, and release() drops it if the wait ended before.
 */
public class MgProgressDialog extends ProgressDialog {
	/**
	 * Main looper, so the delayed show runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable showTask = new Runnable() {
		@Override
		public void run() {
			// released guards a run that is already under way, and isShowing keeps a second show
			// away.
			if (!released && !isShowing())
				show();
		}
	};
	private boolean released;

	public MgProgressDialog(Activity activity) {
		super(activity);
		setIndeterminate(true);
		setCancelable(false);
	}

	/** creates the progress box of the activity, shown after the timeout (at once for no timeout) */
	public static MgProgressDialog create(Activity activity, long timeoutInMs) {
		MgProgressDialog dialog = new MgProgressDialog(activity);
		// A zero or negative timeout shows the box at once.
		if (timeoutInMs > 0)
			dialog.handler.postDelayed(dialog.showTask, timeoutInMs);
		else
			dialog.show();
		return dialog;
	}

	/** the wait is over: the box won't appear any more */
	public void release() {
		released = true;
		// Removing the task keeps it from running. A box already on screen stays.
		handler.removeCallbacks(showTask);
	}
}
