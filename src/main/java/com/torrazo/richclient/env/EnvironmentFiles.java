package com.torrazo.richclient.env;

import com.torrazo.richclient.events.EventsManager;
import com.torrazo.unipaas.gui.ControlEvent;
import com.torrazo.unipaas.gui.Modifiers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * the keyboard mapping file of the application: &lt;kbdmap key="code" modifier="m" action="n"/&gt; elements (the
 * modifier as the events name it: N, S, C or A); each key is mapped to its action in the events manager
 */
public class EnvironmentFiles {
	/**
	 * The attributes must come in the order key, modifier, action, with a one-letter modifier;
	 * other elements do not match and are skipped.
	 */
	private static final Pattern MAPPING = Pattern.compile("<kbdmap\\s+key=\"(\\d+)\"\\s+modifier=\"(\\w)\"\\s+action=\"(\\d+)\"");

	public final void fillFrom(byte[] data) throws Exception {
		// The file is read as UTF-8; each match maps one key.
		Matcher m = MAPPING.matcher(new String(data, "UTF-8"));
		while (m.find())
			EventsManager.getInstance().mapKey(new ControlEvent(Integer.parseInt(m.group(1)), Modifiers.fromChar(m.group(2).charAt(0))),
					Integer.parseInt(m.group(3)));
	}
}
