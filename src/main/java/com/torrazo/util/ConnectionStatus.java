package com.torrazo.util;

/** the outcome of the last exchange with the server */
public enum ConnectionStatus {
	/**
	 * Constant names stay as spelled; name() and valueOf use them verbatim.
	 */
	SUCCESS,
	UNAVAILABLE_CONTEXT,
	UNSYNCHRONIZED_META_DATA,
	INVALID_DEPLOYMENT_MODE,
	INACCESSIBLE_WEB_SERVER,
	REQUEST_NOT_SERVERD_BY_SERVER
}
