package com.torrazo.richclient.rt;

/**
 * where a field's runtime sync is computed: on the client, or on the server by an expression
 */
public enum SyncLocation {
	CLIENT,
	/**
	 * SERVER makes RtSync.hasExpression true.
	 */
	SERVER
}
