package com.torrazo.unipaas.management.gui;

import com.torrazo.util.DataType;

/**
 * Which data types a text control shows formatted, so that the text shown differs from the value.
 */
public final class DisplayTypes {
	private DisplayTypes() {
	}

	public static boolean isFormatted(DataType type) {
		// Every other type gives false, alpha and logical included.
		return type == DataType.NUMERIC || type == DataType.DATE || type == DataType.TIME;
	}
}
