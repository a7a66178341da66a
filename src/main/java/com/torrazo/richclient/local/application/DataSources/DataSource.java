package com.torrazo.richclient.local.application.DataSources;

import com.torrazo.richclient.sources.SourceManager;

/**
 * Where the data of data source definitions (dbh data urls) is read from: the application's sources.
 */
public class DataSource {
	public byte[] getData(String url) {
		// Every request goes to the source manager; nothing is kept here.
		return SourceManager.getInstance().getSource(url, true);
	}
}
