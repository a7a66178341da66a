package com.torrazo.richclient.tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * Which internal actions (events) of a task are enabled; all are until one is disabled.
 */
public class ActionManager {

	/**
	 * Only disabled actions are stored, so an action never mentioned counts as enabled.
	 */
	private final Set<Integer> disabled = new HashSet<Integer>();

	public void enable(int action, boolean enabled) {
		if (enabled) {
			disabled.remove(action);
		} else {
			disabled.add(action);
		}
	}

	public boolean isEnabled(int action) {
		return !disabled.contains(action);
	}
}
