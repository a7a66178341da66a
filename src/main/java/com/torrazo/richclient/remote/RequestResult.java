package com.torrazo.richclient.remote;

/**
 * What became of a request to the server.
 */
public enum RequestResult {
	HANDLED,
	RETRY,
	ABORT
}
