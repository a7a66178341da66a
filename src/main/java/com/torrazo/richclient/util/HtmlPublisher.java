package com.torrazo.richclient.util;

import android.content.Intent;
import android.net.Uri;

import com.torrazo.core.CoreApplication;

/** shows a published HTML page (URL-encoded) in the device's browser */
public final class HtmlPublisher {

	private HtmlPublisher() {
	}

	public static void publish(String encodedHtml) {
		// The caller must URL-encode the HTML; it is appended to the data URI as it is.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("data:text/html;charset=utf-8," + encodedHtml));
		// startActivity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CoreApplication.getInstance().startActivity(intent);
	}
}
