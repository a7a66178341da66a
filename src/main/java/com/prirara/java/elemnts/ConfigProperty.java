package com.prirara.java.elemnts;

/** a named setting of a data source's configuration */
public class ConfigProperty {
	private final String name;
	private final String value;

	public ConfigProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
