/*
 * Begins a gateway transaction, or commits it after setCommit(true). commit starts false, so by
 * default execute begins one.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * Begins a transaction, or commits it.
 */
public class SimpleCommand extends BaseCommand {
	private boolean commit;

	public void setCommit(boolean commit) {
		this.commit = commit;
	}

	@Override
	public GatewayResult execute() {
		return result(commit ? getGateway().commitTransaction() : getGateway().beginTransaction());
	}
}
