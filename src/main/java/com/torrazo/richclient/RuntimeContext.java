package com.torrazo.richclient;

/**
 * The rich client's static runtime state beside its singletons: cleared when the app's data is.
 */
public final class RuntimeContext {
	private RuntimeContext() {
	}

	public static void reset() {
		// The remote source is the starting mode after a reset.
		ClientMode.setCurrentSource(ClientSource.REMOTE);
		ModuleSelector.setCurrent(null);
		ClientGuiManager.getInstance().reset();
	}
}
