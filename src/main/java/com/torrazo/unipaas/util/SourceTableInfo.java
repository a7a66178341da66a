package com.torrazo.unipaas.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The style information of a control, as the text of its element holds it: "name=value" settings
 * separated by ';'.
 */
public class SourceTableInfo {
	private final Map<String, String> settings = new LinkedHashMap<String, String>();

	/**
	 * Null text gives an info with no settings.
	 */
	public static SourceTableInfo parse(String text) {
		SourceTableInfo info = new SourceTableInfo();
		if (text != null) {
			for (String entry : text.split(";")) {
				int eq = entry.indexOf('=');
				// Entries with no '=', or with '=' first, are skipped. Only the first '=' splits,
				// so a value may contain '='. A repeated name keeps its last value but its first
				// position.
				if (eq > 0)
					info.settings.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
			}
		}
		return info;
	}

	/** the value of a setting; null when there is none */
	public String get(String name) {
		return settings.get(name);
	}
}
