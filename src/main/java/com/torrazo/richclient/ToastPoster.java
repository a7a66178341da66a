/*
 * Lets callers on any thread show a short toast by posting it to the main looper; the activity is
 * looked up only when the post runs.
 */
package com.torrazo.richclient;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torrazo.core.CoreApplication;

/**
 * Shows a short text over the current activity, from any thread.
 */
final class ToastPoster {
	private ToastPoster() {
	}

	static void show(final String text) {
		// Returns before posting anything, so null or empty text never shows.
		if (text == null || text.length() == 0) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Activity activity = CoreApplication.getInstance().currentActivity;
				// If there is no current activity at that moment, the text is dropped.
				if (activity != null) {
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
