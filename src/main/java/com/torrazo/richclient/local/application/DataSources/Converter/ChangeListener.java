/*
 * Turns a collection's table-added notices into developer log lines for a converter. Each
 * tableAdded call writes one line.
 */
package com.torrazo.richclient.local.application.DataSources.Converter;

import com.torrazo.richclient.local.application.DataSources.DataSourceCollection;
import com.torrazo.richclient.local.data.gatewaytypes.data.TableDefinition;
import com.torrazo.util.Logger;

/**
 * Logs the tables of the new data source definitions as the converter loads them.
 */
public class ChangeListener implements DataSourceCollection.ChangeListener {
	private final DataSourceConverter converter;

	public ChangeListener(DataSourceConverter converter) {
		this.converter = converter;
	}

	@Override
	public void tableAdded(TableDefinition table) {
		// Only the converter's class name is read, as the line's prefix, so the converter's state
		// plays no part.
		Logger.getInstance().writeDevToLog(String.format("%1$s: new definition of table %2$s", converter.getClass().getSimpleName(), table.getName()));
	}
}
