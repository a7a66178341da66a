package com.torrazo.unipaas;

/**
 * Tells whether a name is a valid name.
 */
public interface NameChecker {
	boolean isValid(String name);
}
