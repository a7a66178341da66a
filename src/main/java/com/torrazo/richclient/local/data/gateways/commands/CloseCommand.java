/*
 * Calls the gateway's release on the cursor's run-time plan and returns its status, with the error
 * of any failure.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * Closes the cursor and releases it.
 */
public class CloseCommand extends GatewayCursorCommand {
	@Override
	public GatewayResult execute() {
		return result(getGateway().release(getCursor().getRuntime()));
	}
}
