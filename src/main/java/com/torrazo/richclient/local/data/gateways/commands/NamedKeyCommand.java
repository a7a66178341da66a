/*
 * Creates an index for the data source key whose database name equals the command's name. The
 * first match wins, and no match gives DATASOURCE_NOT_EXIST. The name must be set, since equals is
 * called on it.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.richclient.local.data.gatewaytypes.data.KeyDefinition;

/**
 * Creates the index of the data source's key of the command's name.
 */
public class NamedKeyCommand extends BaseCommand {
	@Override
	public GatewayResult execute() {
		for (KeyDefinition key : getDataSource().keys)
			if (getName().equals(key.getKeyDbName()))
				return result(getGateway().createIndex(getDataSource().getName(), key));
		return result(GatewayStatus.DATASOURCE_NOT_EXIST);
	}
}
