package com.prirara.java.elemnts;

public final class CastHelper {
	private CastHelper() {
	}

	/** the object as the given type; null when it is not one */
	public static <T> T cast(Class<T> type, Object object) {
		// A null object gives null, since isInstance is false for null.
		return type.isInstance(object) ? type.cast(object) : null;
	}
}
