/*
 * Holds three process-wide double scale values and a flag marking them as set. Every accessor is
 * synchronized on the class. Setting the three values before markInitialized lets any thread that
 * then sees isInitialized true also read them.
 */
package com.torrazo.util;

/**
 * The state that a random sequence keeps between calls: three values and whether they were seeded.
 */
public final class ScaleState {
	/**
	 * Starts false, and no method here sets it back to false.
	 */
	private static boolean initialized;
	/**
	 * Reads 0.0 until setWidthScale is called.
	 */
	private static double widthScale;
	private static double heightScale;
	private static double densityScale;

	private ScaleState() {
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static synchronized void markInitialized() {
		initialized = true;
	}

	public static synchronized double getWidthScale() {
		return widthScale;
	}

	public static synchronized void setWidthScale(double value) {
		widthScale = value;
	}

	public static synchronized double getHeightScale() {
		return heightScale;
	}

	public static synchronized void setHeightScale(double value) {
		heightScale = value;
	}

	public static synchronized double getDensityScale() {
		return densityScale;
	}

	public static synchronized void setDensityScale(double value) {
		densityScale = value;
	}
}
