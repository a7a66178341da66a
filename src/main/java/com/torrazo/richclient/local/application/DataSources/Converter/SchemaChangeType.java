package com.torrazo.richclient.local.application.DataSources.Converter;

/**
 * How a table's definition changed between two versions of the data sources.
 */
public enum SchemaChangeType {
	/**
	 * One value per table; NOT_NEEDED when the table needs no conversion.
	 */
	NOT_NEEDED,
	DEFINITION_MODIFIED,
	TABLE_DB_NAME_MODIFIED,
	KEY_DB_NAME_MODIFIED
}
