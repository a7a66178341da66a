package com.torrazo.richclient.events;

import java.util.ArrayList;

/**
 * The user events a task defines, by their index in the task.
 */
public class EventList {

	private final ArrayList<Event> events = new ArrayList<Event>();

	public void add(Event event) {
		events.add(event);
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
	 */
	public Event get(int index) {
		return events.get(index);
	}

	public int size() {
		return events.size();
	}

	public void clear() {
		events.clear();
	}
}
