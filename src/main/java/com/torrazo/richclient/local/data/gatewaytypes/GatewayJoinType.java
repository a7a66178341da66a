/*
 * Join kinds of a cursor plan; GatewayPlan starts with NONE.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

public enum GatewayJoinType {
	NONE,
	JOIN,
	PART_OF_OUTER
}
