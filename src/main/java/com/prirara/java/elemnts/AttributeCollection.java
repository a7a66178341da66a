package com.prirara.java.elemnts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** the attributes of an XML element, in document order */
public class AttributeCollection implements Iterable<AttributeItem> {
	/**
	 * A list, not a map: duplicate names are kept, and getValue returns the first one added.
	 */
	private final List<AttributeItem> items = new ArrayList<AttributeItem>();

	public void add(String name, String value) {
		items.add(new AttributeItem(name, value));
	}

	/** the value of the named attribute; null when there is none */
	public String getValue(String name) {
		for (AttributeItem item : items) {
			// Names are compared case-sensitively.
			if (item.getName().equals(name))
				return item.getValue();
		}
		return null;
	}

	@Override
	public Iterator<AttributeItem> iterator() {
		return items.iterator();
	}
}
