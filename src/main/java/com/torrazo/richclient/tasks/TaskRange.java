package com.torrazo.richclient.tasks;

/**
 * A range of values, each end either bounded by a value or open, on a task's records from a given row (or, for
 * the ranges the user adds, on a given field).
 */
public class TaskRange {

	/**
	 * Not checked: either a row or a field, as the caller decides.
	 */
	private final long rowNumber;
	private final String lowValue;
	private final String highValue;

	/**
	 * @param rowNumber the (1-based) record the range starts at, or the field a user range is on
	 * @param lowValue the lowest value, null for no lower bound
	 * @param highValue the highest value, null for no upper bound
	 */
	public TaskRange(long rowNumber, String lowValue, String highValue) {
		this.rowNumber = rowNumber;
		this.lowValue = lowValue;
		this.highValue = highValue;
	}

	public long getRowNumber() {
		return rowNumber;
	}

	public String getLowValue() {
		return lowValue;
	}

	public String getHighValue() {
		return highValue;
	}

	public boolean isLowUnbounded() {
		return lowValue == null;
	}

	public boolean isHighUnbounded() {
		return highValue == null;
	}

	/**
	 * @return whether the value lies in the range (string order)
	 */
	public boolean contains(String value) {
		// String.compareTo order, so "10" lies below "9". Both ends are inclusive. A null value
		// throws unless both ends are open.
		return (isLowUnbounded() || value.compareTo(lowValue) >= 0) && (isHighUnbounded() || value.compareTo(highValue) <= 0);
	}
}
