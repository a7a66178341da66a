package com.torrazo.richclient.local.data.gatewaytypes;

/**
 * The outcome code of a gateway operation.
 */
public enum GatewayStatus {
	OK,
	NO_RECORD,
	/**
	 * ViewRoot.loadView also reports SQL_ERROR for any runtime exception raised while building a
	 * view's values.
	 */
	DUPLICATE_KEY,
	FILE_NOT_EXIST,
	DATASOURCE_NOT_EXIST,
	FILE_ALREADY_EXIST,
	CURSOR_NOT_OPEN,
	SQL_ERROR
}
