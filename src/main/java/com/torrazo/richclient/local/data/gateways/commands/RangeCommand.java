package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;

/**
 * Moves the table of the data source to the name of the end data source.
 */
public class RangeCommand extends BaseCommand {
	private TableDefinition endDataSource;

	public void setEndDataSource(TableDefinition endDataSource) {
		this.endDataSource = endDataSource;
	}

	@Override
	public GatewayResult execute() {
		// Renames the data source's table to the end data source's name; setEndDataSource must be
		// called first.
		return result(getGateway().renameTable(getDataSource().getName(), endDataSource.getName()));
	}
}
