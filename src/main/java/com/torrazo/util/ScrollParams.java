package com.torrazo.util;

/** the scrolling of a table an update reports: the first row shown and the number of rows shown */
public class ScrollParams {
	private final int topRow;
	private final int rowCount;

	public ScrollParams(int topRow, int rowCount) {
		this.topRow = topRow;
		this.rowCount = rowCount;
	}

	/** "top,count", the form of the update command's scroll attribute */
	@Override
	public String toString() {
		// topRow 10 and rowCount 25 give "10,25".
		return topRow + "," + rowCount;
	}
}
