package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.commands.ClientCommand;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A client command made of named attributes, written in the order they were set.
 */
public abstract class CommandItem extends ClientCommand {

	/**
	 * Attributes keep the order they were first set in. Setting an existing name again keeps its
	 * place.
	 */
	private final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

	@Override
	public void setAttribute(String name, String value) {
		// Null removes the attribute, so no null value ever reaches the serializer.
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	protected final void setAttribute(String name, int value) {
		setAttribute(name, Integer.toString(value));
	}

	protected final void setAttribute(String name, boolean value) {
		// Booleans are written as "1" or "0".
		setAttribute(name, value ? "1" : "0");
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * @return the task the command is about (its "tag" attribute)
	 */
	@Override
	public String getTaskId() {
		return attributes.get("tag");
	}

	protected void writeAttributes(CommandSerializer serializer) {
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			serializer.addProperty(attribute.getKey(), attribute.getValue());
		}
	}
}
