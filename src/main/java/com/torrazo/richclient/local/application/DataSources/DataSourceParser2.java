package com.torrazo.richclient.local.application.DataSources;

/**
 * Parses a file of data source definitions (several DBH elements) into a collection.
 */
public class DataSourceParser2 extends DataSourceParser {
	public DataSourceParser2(byte[] xml, DataSourceCollection collection) {
		setDataSource(new DataSource());
		new DbhHandler(collection, this, xml);
	}
}
