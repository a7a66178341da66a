package com.prirara.java.elemnts;

/** an attribute of a data source definition element */
public class AttributeItem extends AttributeEntry {
	public AttributeItem(String name, String value) {
		super(name, value);
	}

	public String getName() {
		return getKey();
	}
}
