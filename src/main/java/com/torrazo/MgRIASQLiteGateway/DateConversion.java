package com.torrazo.MgRIASQLiteGateway;

/**
 * How a date or time column is kept in the database.
 */
public enum DateConversion {
	/** as the text of its magic form */
	DATE_TO_SQLCHAR,
	/** as a database date ('YYYY-MM-DD') or time */
	DATE_TO_DATE,
	/** as a database date and time text */
	DATETIME_TO_CHAR,
	DATETIME4_TO_CHAR
}
