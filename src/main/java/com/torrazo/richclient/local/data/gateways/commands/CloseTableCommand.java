package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * Releases the cursors open on the data source's table.
 */
public class CloseTableCommand extends BaseCommand {
	@Override
	public GatewayResult execute() {
		// Works on the data source set by setDataSource; no cursor is needed.
		return result(getGateway().releaseTable(getDataSource()));
	}
}
