package com.torrazo.richclient.tasks.sort;

import java.util.ArrayList;

/**
 * An ordered list of sort segments.
 */
public class SortCollection {

	/**
	 * The order of addition is the sort priority order and the order serialize writes.
	 */
	private final ArrayList<SortEntry> entries = new ArrayList<SortEntry>();

	public void add(SortEntry entry) {
		entries.add(entry);
	}

	public int size() {
		return entries.size();
	}

	public SortEntry get(int index) {
		return entries.get(index);
	}

	public void clear() {
		entries.clear();
	}

	/**
	 * @return the segments as the server reads them: "column,direction" pairs separated by ';', direction A or D
	 */
	public String serialize() {
		StringBuilder text = new StringBuilder();
		for (SortEntry entry : entries) {
			if (text.length() > 0) {
				text.append(';');
			}
			// For example, column 2 ascending then 5 descending gives "2,A;5,D"; an empty
			// collection gives "".
			text.append(entry.getColumn()).append(',').append(entry.isAscending() ? 'A' : 'D');
		}
		return text.toString();
	}
}
