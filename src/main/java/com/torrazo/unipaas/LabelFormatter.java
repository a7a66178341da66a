package com.torrazo.unipaas;

/**
 * Formats a label (message) of the runtime.
 */
public interface LabelFormatter {
	String format(String label);
}
