package com.torrazo.richclient.rt;

import com.torrazo.util.DataType;

/**
 * A listener for value changes.
 */
public interface ChangeListener {
	/**
	 * Called with the new value as a string, together with its data type.
	 */
	public void onChange(String value, DataType dataType);
}
