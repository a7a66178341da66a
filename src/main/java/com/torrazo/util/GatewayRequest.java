package com.torrazo.util;

/** the destination a data view is written to */
public enum GatewayRequest {
	CLIENT_FILE
}
