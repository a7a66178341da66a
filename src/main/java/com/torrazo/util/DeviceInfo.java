package com.torrazo.util;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device the client runs on, as the server asks for them by name.
 */
public final class DeviceInfo {
	/**
	 * Falls back to "\n" when the property is absent.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	private DeviceInfo() {
	}

	/**
	 * The value of an environment variable the server asked for: the device's model, manufacturer, OS,
	 * OS version, language; else a Java system property or an OS environment variable of that name; else "".
	 */
	public static String getDeviceProperty(String name) {
		String key = name == null ? "" : name.trim();
		String value = null;
		// Locale.US upper-casing keeps matching independent of locale case rules.
		String upper = key.toUpperCase(Locale.US);
		if (upper.equals("MODEL"))
			value = Build.MODEL;
		else if (upper.equals("MANUFACTURER"))
			value = Build.MANUFACTURER;
		else if (upper.equals("OS"))
			value = "Android";
		else if (upper.equals("OSVERSION") || upper.equals("OS_VERSION"))
			value = Build.VERSION.RELEASE;
		else if (upper.equals("LANGUAGE"))
			value = Locale.getDefault().getLanguage();
		// A name not matched above, or a device field that is null, falls through. The lookups
		// below use the trimmed name in its original case.
		if (value == null && key.length() > 0) {
			value = System.getProperty(key);
			if (value == null)
				value = System.getenv(key);
		}
		return value == null ? "" : value;
	}
}
