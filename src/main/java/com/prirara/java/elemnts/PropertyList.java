package com.prirara.java.elemnts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** the settings of a data source's configuration, in the order they were given */
public class PropertyList implements Iterable<ConfigProperty> {
	/**
	 * Duplicate names are kept, and getValue returns the first one given.
	 */
	private final List<ConfigProperty> properties = new ArrayList<ConfigProperty>();

	public void add(String name, String value) {
		properties.add(new ConfigProperty(name, value));
	}

	/** the value of the named setting; null when there is none */
	public String getValue(String name) {
		for (ConfigProperty property : properties) {
			// Names are compared case-sensitively.
			if (property.getName().equals(name))
				return property.getValue();
		}
		return null;
	}

	@Override
	public Iterator<ConfigProperty> iterator() {
		return properties.iterator();
	}
}
