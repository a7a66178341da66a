package com.torrazo.util;

/** how a table control fills its rows */
public enum TableBehavior {
	/**
	 * This is the only constant, so any non-null TableBehavior is UnlimitedItems.
	 */
	UnlimitedItems
}
