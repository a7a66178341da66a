package com.torrazo.richclient.env;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * the keyboard mapping file of the application: &lt;kbdmap key="code" modifier="m" action="n"/&gt; elements
 */
public class EnvironmentFiles {
	private static final Pattern MAPPING = Pattern.compile("<kbdmap\\s+key=\"(\\d+)\"\\s+modifier=\"(\\d+)\"\\s+action=\"(\\d+)\"");

	private final Map<Integer, Integer> actions = new HashMap<Integer, Integer>();

	public final void fillFrom(byte[] data) throws Exception {
		actions.clear();
		Matcher m = MAPPING.matcher(new String(data, "UTF-8"));
		while (m.find())
			actions.put(keyOf(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))), Integer.parseInt(m.group(3)));
	}

	private static int keyOf(int keyCode, int modifier) {
		return (modifier << 16) | keyCode;
	}

	/**
	 * @return the action mapped to the key, 0 when none is
	 */
	public final int getAction(int keyCode, int modifier) {
		Integer action = actions.get(keyOf(keyCode, modifier));
		return action == null ? 0 : action;
	}
}
