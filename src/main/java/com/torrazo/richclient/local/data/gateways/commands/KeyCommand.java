package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * Creates the data source's table with its columns and keys, under the command's name when given.
 */
public class KeyCommand extends BaseCommand {
	@Override
	public GatewayResult execute() {
		// Without a name of its own, the table takes the data source's name.
		String tableName = getName() != null ? getName() : getDataSource().getName();
		return result(getGateway().createTable(tableName, getDataSource()));
	}
}
