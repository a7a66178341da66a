/*
 * Checks through the gateway whether a table named by the command's name exists; the answer
 * becomes OK or FILE_NOT_EXIST.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayStatus;
import com.torrazo.util.FieldSpecs;

/**
 * Looks the table of the command's name up in the database.
 */
public class LookupCommand extends BaseCommand {
	private FieldSpecs fieldSpecs;

	public FieldSpecs getFieldSpecs() {
		return fieldSpecs;
	}

	public void setFieldSpecs(FieldSpecs fieldSpecs) {
		this.fieldSpecs = fieldSpecs;
	}

	@Override
	public GatewayResult execute() {
		// The result of a missing table also carries the gateway's last error, if one is set.
		return result(getGateway().tableExists(getName()) ? GatewayStatus.OK : GatewayStatus.FILE_NOT_EXIST);
	}
}
