/*
 * Names the client's message keys and pairs each with its English default text. Each key's string
 * equals its constant's name, except the two *_KEY constants, which drop that suffix.
 * defaultMessages holds one Entry for each of the 26 keys, in the order they are declared, so a
 * lookup by key finds at most one default.
 */
package com.torrazo.util;

/**
 * Keys of the client's messages and their default (English) texts. A language file from the server
 * may replace the texts by key.
 */
public final class MessageKeys {
	public static final String TITLE = "TITLE";
	/**
	 * The string is "MSG_ERROR_CAPTION", not the constant's name, so a language file must use that
	 * string.
	 */
	public static final String MSG_ERROR_CAPTION_KEY = "MSG_ERROR_CAPTION";
	public static final String MSG_PEER_TERMINATED_KEY = "MSG_PEER_TERMINATED";
	public static final String SERVER_EXCEPTION = "SERVER_EXCEPTION";
	public static final String AUTH_FAILED = "AUTH_FAILED";
	public static final String INVALID_DATE = "INVALID_DATE";
	public static final String INVALID_TIME = "INVALID_TIME";
	public static final String INVALID_VALUE = "INVALID_VALUE";
	public static final String NOT_IN_RANGE = "NOT_IN_RANGE";
	/**
	 * The text holds two %d placeholders, integer digits first: formatting it with 5 and 2 gives
	 * "Too many digits: at most 5 integer and 2 decimal digits."
	 */
	public static final String TOO_MANY_DIGITS = "TOO_MANY_DIGITS";
	public static final String CHAR_NOT_ALLOWED = "CHAR_NOT_ALLOWED";
	public static final String MIXED_WIDTH = "MIXED_WIDTH";
	public static final String DOUBLE_WIDTH_REQUIRED = "DOUBLE_WIDTH_REQUIRED";
	public static final String DOUBLE_WIDTH_NOT_ALLOWED = "DOUBLE_WIDTH_NOT_ALLOWED";
	public static final String VALUE_CHANGE_NOT_ALLOWED = "VALUE_CHANGE_NOT_ALLOWED";
	public static final String NULL_RECORD = "NULL_RECORD";
	public static final String NO_MORE_RECORDS = "NO_MORE_RECORDS";
	public static final String OPERATION_FAILED = "OPERATION_FAILED";
	public static final String ILLEGAL_TASK_VARIABLES = "ILLEGAL_TASK_VARIABLES";
	public static final String SOURCES_INCOMPATIBLE = "SOURCES_INCOMPATIBLE";
	public static final String CONVERT_COMMAND_FAILED = "CONVERT_COMMAND_FAILED";
	public static final String TAB_ERR_CONTAINER = "TAB_ERR_CONTAINER";
	public static final String TAB_ERR_NOT_ON_FORM = "TAB_ERR_NOT_ON_FORM";
	public static final String TAB_ERR_ZERO_INDEX = "TAB_ERR_ZERO_INDEX";
	/**
	 * The text is a blank-separated list of names: NameLists.shortNames takes its first 12, and a
	 * list with fewer than 12 falls back to the English months.
	 */
	public static final String MONTH_NAMES = "MONTH_NAMES";
	/**
	 * NameLists.longNames takes the first 7 names, Sunday first; a list with fewer falls back to
	 * the English days.
	 */
	public static final String DAY_NAMES = "DAY_NAMES";

	/** a message key with its default text */
	public static final class Entry {
		public final String key;
		public final String text;

		/**
		 * Package-private, so only code in this package builds entries.
		 */
		Entry(String key, String text) {
			this.key = key;
			this.text = text;
		}
	}

	/**
	 * Its entries follow the key constants' order, so a new key needs its constant and its entry
	 * both.
	 */
	public static final Entry[] defaultMessages = {
		new Entry(TITLE, "Magic"),
		new Entry(MSG_ERROR_CAPTION_KEY, "Error"),
		new Entry(MSG_PEER_TERMINATED_KEY, "The server ended the session."),
		new Entry(SERVER_EXCEPTION, "The server failed to handle the request:"),
		new Entry(AUTH_FAILED, "Authentication failed: wrong user name or password."),
		new Entry(INVALID_DATE, "Invalid date"),
		new Entry(INVALID_TIME, "Invalid time"),
		new Entry(INVALID_VALUE, "Invalid value"),
		new Entry(NOT_IN_RANGE, "Value is not in range:"),
		new Entry(TOO_MANY_DIGITS, "Too many digits: at most %d integer and %d decimal digits."),
		new Entry(CHAR_NOT_ALLOWED, "Character not allowed here"),
		new Entry(MIXED_WIDTH, "Single- and double-width characters can't be mixed here"),
		new Entry(DOUBLE_WIDTH_REQUIRED, "Only double-width characters are allowed here"),
		new Entry(DOUBLE_WIDTH_NOT_ALLOWED, "Double-width characters are not allowed here"),
		new Entry(VALUE_CHANGE_NOT_ALLOWED, "The value can't be changed"),
		new Entry(NULL_RECORD, "There is no current record"),
		new Entry(NO_MORE_RECORDS, "No more records"),
		new Entry(OPERATION_FAILED, "The operation failed"),
		new Entry(ILLEGAL_TASK_VARIABLES, "The task variables can't be used with this data source"),
		new Entry(SOURCES_INCOMPATIBLE, "Source and destination are incompatible"),
		new Entry(CONVERT_COMMAND_FAILED, "Converting the data source failed"),
		new Entry(TAB_ERR_CONTAINER, "A tab control can't be placed in a container"),
		new Entry(TAB_ERR_NOT_ON_FORM, "A tab control must be placed on the form"),
		new Entry(TAB_ERR_ZERO_INDEX, "A tab control needs at least one layer"),
		new Entry(MONTH_NAMES, "January February March April May June July August September October November December"),
		new Entry(DAY_NAMES, "Sunday Monday Tuesday Wednesday Thursday Friday Saturday"),
	};

	/**
	 * Only static members, so no instances are created.
	 */
	private MessageKeys() {
	}
}
