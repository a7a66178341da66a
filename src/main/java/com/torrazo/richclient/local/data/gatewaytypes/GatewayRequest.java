package com.torrazo.richclient.local.data.gatewaytypes;

import com.torrazo.richclient.local.data.gatewaytypes.data.CursorData;

/**
 * A request to a record gateway: the cursor it works on.
 */
public class GatewayRequest {
	/**
	 * Fixed at construction; a request never changes its cursor.
	 */
	private final CursorData cursor;

	public GatewayRequest(CursorData cursor) {
		this.cursor = cursor;
	}

	public CursorData getCursor() {
		return cursor;
	}
}
