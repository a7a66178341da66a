package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * Scrolls the cursor one record forward or backward; without a direction, reads the current record again.
 */
public class ScrollCommand extends GatewayCursorCommand {
	/**
	 * Stays CURRENT until setFlag is called; after that it is always NEXT or PREVIOUS.
	 */
	private int direction = CURRENT;

	@Override
	public void setFlag(boolean forward) {
		super.setFlag(forward);
		direction = forward ? NEXT : PREVIOUS;
	}

	@Override
	public GatewayResult execute() {
		return move(direction);
	}
}
