package com.torrazo.richclient;

/**
 * A request to redraw the tasks' GUIs; the client worker carries it out after the events in hand.
 */
public final class RedrawEvent {
	private final long time;

	private RedrawEvent(long time) {
		this.time = time;
	}

	public static RedrawEvent create() {
		// Stamped with the client clock at creation, not when carried out.
		return new RedrawEvent(ClientTiming.currentTime());
	}

	public long getTime() {
		return time;
	}
}
