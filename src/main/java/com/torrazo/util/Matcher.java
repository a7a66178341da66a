/*
 * A single-method test that reports whether a given object matches.
 */
package com.torrazo.util;

public interface Matcher {
	boolean matches(Object element);
}
