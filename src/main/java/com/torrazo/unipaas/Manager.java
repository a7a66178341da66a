package com.torrazo.unipaas;

/**
 * The runtime's manager as the client's code names it: the state and services that ClientManager keeps.
 */
public final class Manager extends ClientManager {
	/**
	 * No instance can be created outside this class.
	 */
	private Manager() {
	}
}
