package com.torrazo.richclient.rt;

import java.util.ArrayList;

/**
 * collects the items of a list (ranges, expressions) that a parser reads
 */
public class ExpressionCollector {
	private final ArrayList<String> items = new ArrayList<String>();

	public ArrayList<String> getItems() {
		// The list itself, not a copy: what the parser adds shows here.
		return items;
	}
}
