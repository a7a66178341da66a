package com.torrazo.richclient.tasks;

/**
 * A range of values on a task's column, each end either bounded by a value or open.
 */
public class TaskRange {

	private final String lowValue;
	private final String highValue;

	/**
	 * @param lowValue the lowest value, null for no lower bound
	 * @param highValue the highest value, null for no upper bound
	 */
	public TaskRange(String lowValue, String highValue) {
		this.lowValue = lowValue;
		this.highValue = highValue;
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
		return (isLowUnbounded() || value.compareTo(lowValue) >= 0) && (isHighUnbounded() || value.compareTo(highValue) <= 0);
	}
}
