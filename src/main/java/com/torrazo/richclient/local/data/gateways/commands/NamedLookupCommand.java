package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;

/**
 * Looks the index of the command's name up on the data source's table.
 */
public class NamedLookupCommand extends BaseCommand {
	@Override
	public GatewayResult execute() {
		// A missing index reports DATASOURCE_NOT_EXIST, the status NamedKeyCommand gives for an
		// unknown key.
		return result(getGateway().indexExists(getDataSource().getName(), getName()) ? GatewayStatus.OK : GatewayStatus.DATASOURCE_NOT_EXIST);
	}
}
