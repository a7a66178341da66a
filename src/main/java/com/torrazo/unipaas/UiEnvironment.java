package com.torrazo.unipaas;

/**
 * The user-interface environment of the runtime (blank texts and labels, focus, forms): ClientManager.
 */
public final class UiEnvironment extends ClientManager {
	/**
	 * Private, so no instance of this class can be created.
	 */
	private UiEnvironment() {
	}
}
