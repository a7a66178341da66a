package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * Drops the table of the data source's name.
 */
public class NamedCommand extends BaseCommand {
	@Override
	public GatewayResult execute() {
		// The table name comes from the data source, not from setName.
		return result(getGateway().dropTable(getDataSource().getName()));
	}
}
