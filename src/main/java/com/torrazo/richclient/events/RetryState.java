package com.torrazo.richclient.events;

/**
 * Tracks, while a handler runs, whether the task stamp changed under it (another task became current), so that
 * the stamp is restored when the handler ends.
 */
public class RetryState {

	private final EventHandler handler;
	/**
	 * The only mutable part: it can change while the handler runs, and the handler itself is
	 * fixed.
	 */
	private boolean stampChanged;

	public RetryState(EventHandler handler, boolean stampChanged) {
		this.handler = handler;
		this.stampChanged = stampChanged;
	}

	public EventHandler getHandler() {
		return handler;
	}

	public boolean isStampChanged() {
		return stampChanged;
	}

	public void setStampChanged(boolean changed) {
		stampChanged = changed;
	}
}
