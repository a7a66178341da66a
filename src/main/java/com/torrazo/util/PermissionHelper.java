/*
 * Checks and requests runtime permissions, treating devices before API level 23 as already holding
 * every permission.
 */
package com.torrazo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionHelper {
	private PermissionHelper() {
	}

	public static boolean hasPermission(Context context, String permission) {
		// Before API level 23 permissions are granted at install time.
		if (Build.VERSION.SDK_INT < 23)
			return true;
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** asks the user for the permissions; the answer comes to the activity's onRequestPermissionsResult */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Below API level 23 nothing is requested, so no result callback arrives.
		if (Build.VERSION.SDK_INT >= 23)
			activity.requestPermissions(permissions, requestCode);
	}
}
