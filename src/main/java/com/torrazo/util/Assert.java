package com.torrazo.util;

import android.os.Looper;

import java.io.PrintStream;
import java.util.Collection;

/**
 * Soft assertions (a failed one is written to the log with its stack, the program goes on),
 * thread checks and the small array/time helpers the client shares.
 */
public final class Assert {
	/**
	 * Null until initialize runs; isUiThread then falls back to the main looper.
	 */
	private static Thread uiThread;

	private Assert() {
	}

	/** records the calling thread (the client starts on the UI thread) as the UI thread */
	public static void initialize() {
		// Must run on the UI thread, or every thread check below is inverted.
		uiThread = Thread.currentThread();
	}

	public static void check(boolean condition) {
		if (!condition)
			fail(null);
	}

	public static void check(String message, boolean condition) {
		if (!condition)
			fail(message);
	}

	public static void assertTrue(boolean condition) {
		check(condition);
	}

	public static void assertTrueWithMessage(String message, boolean condition) {
		check(message, condition);
	}

	public static void isTrue(boolean condition) {
		check(condition);
	}

	private static void fail(String message) {
		AssertionError error = new AssertionError(message != null ? message : "assertion failed");
		// A failed check only logs, and the caller carries on. Code after a check must cope with
		// the condition being false.
		Logger.getInstance().writeExceptionToLog(error);
	}

	// ---- threads ----
	/** the Android UI thread: the one initialize ran on, else the main looper's */
	public static boolean isUiThread() {
		Thread current = Thread.currentThread();
		if (uiThread != null)
			return current == uiThread;
		try {
			// When Looper throws, no thread counts as the UI thread, so every thread passes
			// isGuiThread.
			return Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == current;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * The thread that runs the tasks, their forms' logic and their GUI commands: any thread but the UI thread
	 * (it hands view work to the UI thread and waits for it).
	 */
	public static boolean isGuiThread() {
		// Any thread other than the UI thread counts, background helpers included.
		return !isUiThread();
	}

	public static boolean isMainThread() {
		return !isUiThread();
	}

	public static boolean isTaskThread() {
		return !isUiThread();
	}

	/** the name of the thread an event is raised on */
	public static String getContext() {
		return Thread.currentThread().getName();
	}

	// ---- time ----
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public static long timestamp() {
		return System.currentTimeMillis();
	}

	// ---- bits and arrays ----
	/** unsigned right shift */
	public static int shiftRight(int value, int bits) {
		return value >>> bits;
	}

	public static int shiftRight(short value, int bits) {
		// Masks to 16 bits first so a negative short shifts unsigned: (short) -1 >>> 4 gives
		// 0x0FFF.
		return (value & 0xffff) >>> bits;
	}

	public static int shiftRight(byte value, int bits) {
		// Masks to 8 bits first: (byte) -128 >>> 1 gives 64, not a negative number.
		return (value & 0xff) >>> bits;
	}

	public static short[] toUnsignedShorts(byte[] bytes) {
		short[] result = new short[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			result[i] = (short) (bytes[i] & 0xff);
		return result;
	}

	public static short[] toShortArray(byte[] bytes) {
		return toUnsignedShorts(bytes);
	}

	/** true when the first count bytes of both arrays are equal */
	public static boolean arraysEqual(byte[] a, byte[] b, int count) {
		// A null array, or either array shorter than count, gives false. Count 0 with both arrays
		// present gives true.
		if (a == null || b == null || a.length < count || b.length < count)
			return false;
		for (int i = 0; i < count; i++) {
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	public static boolean areEqual(byte[] a, byte[] b, int count) {
		return arraysEqual(a, b, count);
	}

	public static boolean matches(String a, String b) {
		// Two nulls match; a null and a non-null do not.
		return a == null ? b == null : a.equals(b);
	}

	public static String intArrayToString(int[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public static int[] stringToIntArray(String text) {
		if (text == null || text.trim().length() == 0)
			return new int[0];
		// split drops trailing empty tokens, so "1,2," gives [1, 2].
		String[] tokens = text.split(",");
		int[] result = new int[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			try {
				result[i] = Integer.parseInt(tokens[i].trim());
			} catch (NumberFormatException e) {
				// An unparsable token becomes -1: "1,x,3" gives [1, -1, 3]. A -1 in the result may
				// be input or a bad token.
				result[i] = -1;
			}
		}
		return result;
	}

	public static String collectionToString(Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (Object item : items) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(item);
			}
		}
		return sb.toString();
	}

	public static String listToString(Collection<?> items) {
		return collectionToString(items);
	}

	/**
	 * Also logged at every level but NONE; at NONE the log copy goes to stderr.
	 */
	public static void printStackTrace(Throwable e, PrintStream out) {
		e.printStackTrace(out);
		Logger.getInstance().writeExceptionToLog(e);
	}
}
