/*
 * Asks the gateway to fetch on the cursor's plan with the NEXT move code.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * Reads the cursor's next record.
 */
public class FetchCommand extends GatewayCursorCommand {
	@Override
	public GatewayResult execute() {
		return move(NEXT);
	}
}
