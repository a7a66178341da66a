package com.torrazo.unipaas;

/**
 * Tells whether the client is idle (waiting for the server side).
 */
public interface IdleChecker {
	boolean isIdle();
}
