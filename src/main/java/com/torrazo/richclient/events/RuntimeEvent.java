package com.torrazo.richclient.events;

/**
 * A runtime event raised from outside the task's handlers (a user event named by the GUI bridge).
 */
public class RuntimeEvent extends EventHandler2 {

	public RuntimeEvent() {
		// Passes false, unlike the events EventsManager builds, which pass true.
		super(false);
	}
}
