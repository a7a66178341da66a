/*
 * Rolls back the gateway's open transaction; a failed status carries the gateway's last error.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * Rolls the open transaction back.
 */
public class ResetCommand extends BaseCommand {
	@Override
	public GatewayResult execute() {
		return result(getGateway().rollbackTransaction());
	}
}
