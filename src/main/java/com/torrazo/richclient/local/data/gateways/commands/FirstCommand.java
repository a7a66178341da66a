/*
 * Asks the gateway to fetch on the cursor's plan with the FIRST move code.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * Reads the cursor's first record.
 */
public class FirstCommand extends GatewayCursorCommand {
	@Override
	public GatewayResult execute() {
		return move(FIRST);
	}
}
