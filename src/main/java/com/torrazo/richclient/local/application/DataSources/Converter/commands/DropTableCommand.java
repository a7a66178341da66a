/*
 * Runs, against the local store, the command that CommandFactory.createNamedCommand builds for the
 * table's name; a failed result makes run throw a ConvertException carrying that name.
 */
package com.torrazo.richclient.local.application.DataSources.Converter.commands;

import com.torrazo.richclient.local.application.DataSources.Converter.ConvertException;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;

/**
 * Drops the table of a definition.
 */
public class DropTableCommand extends ConvertCommand {
	private final TableDefinition table;

	public DropTableCommand(TableDefinition table) {
		this.table = table;
	}

	@Override
	public void run() throws ConvertException {
		// The same name both selects the command's table and labels any error.
		check(CommandFactory.createNamedCommand(getLocalStore(), table.getName()).execute(), table.getName());
	}
}
