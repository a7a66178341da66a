package com.torrazo.richclient.tasks.sort;

/**
 * One segment of a sort: a column (1-based) and its direction.
 */
public class SortEntry {

	/**
	 * 1-based by contract; the constructor doesn't check it.
	 */
	private final int column;
	private final boolean ascending;

	public SortEntry(int column, boolean ascending) {
		this.column = column;
		this.ascending = ascending;
	}

	public int getColumn() {
		return column;
	}

	public boolean isAscending() {
		return ascending;
	}
}
