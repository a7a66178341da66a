/*
 * Holds property values keyed by numeric id, kept in the order each id was first put; putting an
 * id again replaces its value in place.
 */
package com.torrazo.richclient.commands.ClientToServer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Properties (by id) sent with a properties command.
 */
public class CommandProperties {

	private final LinkedHashMap<Integer, String> values = new LinkedHashMap<Integer, String>();

	public void put(int propertyId, String value) {
		values.put(propertyId, value);
	}

	public String get(int propertyId) {
		return values.get(propertyId);
	}

	/**
	 * @return "id=value" pairs separated by ';'
	 */
	public String serialize() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<Integer, String> entry : values.entrySet()) {
			if (text.length() > 0) {
				text.append(';');
			}
			// For example, ids 3 and 7 with values x and y give "3=x;7=y"; a null value is written
			// as "null".
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return text.toString();
	}
}
