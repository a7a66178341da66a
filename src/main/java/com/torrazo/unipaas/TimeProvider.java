package com.torrazo.unipaas;

/**
 * Tells the current time in milliseconds.
 */
public interface TimeProvider {
	/**
	 * Milliseconds; where they are counted from is up to the implementation.
	 */
	long now();
}
