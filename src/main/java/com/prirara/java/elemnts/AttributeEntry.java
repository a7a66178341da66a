package com.prirara.java.elemnts;

/** an attribute of an XML element: its name (key) and value */
public class AttributeEntry {
	private final String key;
	private final String value;

	public AttributeEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
