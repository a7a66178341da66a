/*
 * A two-valued outcome, SUCCESS or FAILED, carrying no further data.
 */
package com.torrazo.richclient.local.application.DataSources.Converter;

public enum ComparisonResult {
	SUCCESS,
	FAILED
}
