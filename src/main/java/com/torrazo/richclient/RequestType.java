package com.torrazo.richclient;

/**
 * The kind of a request to the server: the handshake, the initial request of a session, or a later one.
 */
public enum RequestType {
	/**
	 * Its answer comes wholly scrambled (see ServerConnectionBase).
	 */
	HANDSHAKE,
	INITIAL,
	NORMAL
}
