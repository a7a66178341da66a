package com.torrazo.unipaas.management.data;

/**
 * a move in the data view that could not be done: past its top or bottom, or a record suffix that failed
 */
public class DataViewException extends Exception {
	private final DataViewExceptionType type;

	public DataViewException(DataViewExceptionType type) {
		// The type's name becomes the message, e.g. "BOTTOM".
		super(type.name());
		this.type = type;
	}

	public DataViewExceptionType getType() {
		return type;
	}

	/**
	 * @return true when the move went past the top or the bottom of the data view
	 */
	public boolean isOutOfRange() {
		// REC_SUFFIX_FAILED is the only type that is not out of range.
		return type == DataViewExceptionType.TOP || type == DataViewExceptionType.BOTTOM;
	}
}
