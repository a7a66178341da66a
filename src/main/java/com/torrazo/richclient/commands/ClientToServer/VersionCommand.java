/*
 * Builds a version command: the version table is flattened into one comma-separated info
 * attribute, and a flag tells the server whether the version is new.
 */
package com.torrazo.richclient.commands.ClientToServer;

import java.util.Hashtable;
import java.util.Collection;

/**
 * Client command: the versions of the client's parts.
 */
public class VersionCommand extends ClientToServerCommand {

	public VersionCommand() {
		super("version");
	}

	public void setVersionInfo(Hashtable value) {
		setAttribute("info", value == null ? null : join(value.entrySet()));
	}

	public void setNewVersion(boolean value) {
		setAttribute("newversion", value);
	}

	/**
	 * Puts a comma before every element but the first, in the collection's iteration order; a map
	 * entry prints as key=value, so two entries give "a=1,b=2".
	 */
	private static String join(Collection values) {
		StringBuilder text = new StringBuilder();
		for (Object value : values) {
			if (text.length() > 0) {
				text.append(',');
			}
			text.append(value);
		}
		return text.toString();
	}
}
