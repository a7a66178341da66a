package com.torrazo.unipaas.management.data;

/**
 * why a move in the data view failed
 */
public enum DataViewExceptionType {
	TOP,
	BOTTOM,
	/**
	 * Not a range error: DataViewException.isOutOfRange returns false for it.
	 */
	REC_SUFFIX_FAILED
}
