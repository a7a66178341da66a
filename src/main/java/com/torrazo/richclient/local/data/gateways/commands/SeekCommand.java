package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;

/**
 * Runs the cursor's query again with its current ranges (those of a locate among them)
 * and reads the first record found.
 */
public class SeekCommand extends GatewayCursorCommand {
	@Override
	public GatewayResult execute() {
		GatewayStatus status = getGateway().openCursor(getCursor().getRuntime());
		// A failed open is returned as it is, and no fetch is tried.
		if (status != GatewayStatus.OK)
			return result(status);
		return move(NEXT);
	}
}
