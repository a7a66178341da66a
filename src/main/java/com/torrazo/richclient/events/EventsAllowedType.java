package com.torrazo.richclient.events;

/**
 * Which events the event manager takes while a program starts.
 */
public enum EventsAllowedType {
	/**
	 * With NONE, addEvent drops every event instead of queueing it.
	 */
	NONE, ALL
}
