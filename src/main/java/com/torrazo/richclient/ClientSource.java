package com.torrazo.richclient;

/**
 * Where the client's commands go: to the application server or to the local (offline) database.
 */
public enum ClientSource {
	/**
	 * The starting value of ClientMode's current source.
	 */
	REMOTE,
	LOCAL
}
