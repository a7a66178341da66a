package com.torrazo.util;

/** a three-way property: no, yes or the default behaviour */
public enum YesNoDefault {
	NO,
	YES,
	DEFAULT;

	/** 0 is NO, 1 is YES, anything else DEFAULT */
	public static YesNoDefault fromValue(int value) {
		// Negative values and values of 2 or more all fall through to DEFAULT.
		return value == 0 ? NO : value == 1 ? YES : DEFAULT;
	}
}
