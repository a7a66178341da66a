package com.torrazo.richclient;

/**
 * Where the application URL came from.
 */
public enum UrlSource {
	EXECUTION_PROPERTIES,
	COMMAND_LINE,
	SETTINGS,
	/**
	 * The source UrlOkListener gives to a URL typed in the URL dialog.
	 */
	DIALOG
}
