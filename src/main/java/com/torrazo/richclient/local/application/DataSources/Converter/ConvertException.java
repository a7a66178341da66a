package com.torrazo.richclient.local.application.DataSources.Converter;

/**
 * A local table could not be converted to its new definition.
 */
public class ConvertException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String code;
	private final String details;

	/**
	 * @param code the table that failed
	 * @param details the error
	 */
	public ConvertException(String code, String details) {
		// E.g. code "ORDERS" and details "no such table" give "Conversion of table ORDERS failed:
		// no such table".
		super(String.format("Conversion of table %1$s failed: %2$s", code, details));
		this.code = code;
		this.details = details;
	}

	public String getCode() {
		return code;
	}

	public String getDetails() {
		return details;
	}
}
