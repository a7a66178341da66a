/*
 * Asks the gateway to fetch on the cursor's plan with the PREVIOUS move code.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * Reads the cursor's previous record.
 */
public class PrevCommand extends GatewayCursorCommand {
	@Override
	public GatewayResult execute() {
		return move(PREVIOUS);
	}
}
