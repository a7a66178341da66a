/*
 * Base of the conversion steps: a subclass does its work in run and passes each gateway result to
 * check, which turns a failure into a ConvertException naming the table.
 */
package com.torrazo.richclient.local.application.DataSources.Converter.commands;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.local.LocalContext;
import com.torrazo.richclient.local.application.DataSources.Converter.ConvertException;
import com.torrazo.richclient.local.data.gateways.GatewayResult;

/**
 * A change of the local database that brings a table to its new definition.
 */
public abstract class ConvertCommand {
	public abstract void run() throws ConvertException;

	protected LocalContext getLocalStore() {
		return ClientManager.getInstance().getLocalStore();
	}

	protected void check(GatewayResult result, String tableName) throws ConvertException {
		// A successful result passes silently; otherwise the gateway's error message becomes the
		// exception's details.
		if (!result.isSuccess())
			throw new ConvertException(tableName, result.getErrorMessage());
	}
}
