package com.torrazo.richclient.local.application.DataSources.Converter.commands;

import com.torrazo.richclient.local.application.DataSources.Converter.ConvertException;
import com.torrazo.richclient.local.data.gateways.commands.CommandFactory;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;

/**
 * Puts a converted table in place: the table of the source definition takes the name of the target definition.
 */
public class ConvertTableCommand extends ConvertCommand {
	private final TableDefinition source;
	private final TableDefinition target;

	public ConvertTableCommand(TableDefinition source, TableDefinition target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public void run() throws ConvertException {
		// Names equal apart from case need no move, since SQLite table names ignore case. Then
		// nothing runs and nothing can fail.
		if (!source.getName().equalsIgnoreCase(target.getName()))
			check(CommandFactory.createRangeCommand(source, target, getLocalStore()).execute(), source.getName());
	}
}
