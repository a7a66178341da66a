package com.torrazo.richclient.remote;

import java.util.ArrayList;

/**
 * Collects the cached files that the server announces while it is active.
 */
public class RemoteListener {
	/**
	 * The list is kept across setActive calls; this class never clears it.
	 */
	public final ArrayList<String> files = new ArrayList<String>();
	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
