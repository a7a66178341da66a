package com.torrazo.unipaas.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prirara.java.elemnts.ValueHolder;
import com.torrazo.core.CoreApplication;
import com.torrazo.unipaas.gui.ShowMode;

import java.io.File;

/**
 * Opens a URL or a file in the app that views it. "print:" links are left to the print preview.
 */
public final class ExternalLinkOpener {
	private ExternalLinkOpener() {
	}

	/**
	 * @return 0 when opened, -1 when not; the error message goes to errorMessage
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int open(String link, boolean waitOnClose, ShowMode showMode, ValueHolder errorMessage) {
		// A null or blank link fails before any intent is built. errorMessage must not be null.
		if (link == null || link.trim().length() == 0) {
			errorMessage.value = "No file or URL to open";
			return -1;
		}
		String target = link.trim();
		// Print links count as opened without starting any activity. The prefix check ignores
		// case.
		if (target.toLowerCase().startsWith("print:"))
			return 0;
		// Text with a scheme separator, or starting with mailto: or tel:, is parsed as a URI.
		// Anything else is taken as a local file path.
		Uri uri = target.contains("://") || target.startsWith("mailto:") || target.startsWith("tel:")
				? Uri.parse(target) : Uri.fromFile(new File(target));
		// The current activity is used when there is one, so the viewer opens in its task.
		Context context = CoreApplication.getInstance().currentActivity != null
				? CoreApplication.getInstance().currentActivity : CoreApplication.getInstance();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Outside an activity, the application context needs FLAG_ACTIVITY_NEW_TASK to start one.
		if (context == CoreApplication.getInstance())
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A missing viewer or a refused permission is reported through errorMessage, not thrown.
		try {
			context.startActivity(intent);
			return 0;
		} catch (ActivityNotFoundException | SecurityException e) {
			errorMessage.value = "Cannot open " + target + ": " + e.getMessage();
			return -1;
		}
	}
}
