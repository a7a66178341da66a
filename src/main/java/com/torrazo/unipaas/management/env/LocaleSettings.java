package com.torrazo.unipaas.management.env;

/**
 * the locale and number settings of the environment, as read from the server's env tag
 */
public interface LocaleSettings {

	/**
	 * Getters taking compIdx give that component's setting; the others apply to the whole
	 * environment.
	 */
	char getLanguage();

	/** the date mode (order/calendar) of a component: 'E' europe, 'A' american, 'S' scandinavian, 'B' buddhist, 'J' japanese */
	char getDateMode(int compIdx);

	char getDateOrder(int compIdx);

	int getCentury(int compIdx);

	char getThousands();

	char getThousandsSeparator();

	char getDecimalSeparator();

	char getDate();

	char getDateSeparator();

	char getTime();

	char getTimeSeparator();

	/** 'H' when hours are shown in 12 hours format */
	char getHourFormat();

	int getSignificantNumSize();

	int getNumericSize();

	/** the number of bytes that a BCD numeric value holds */
	int getPrecision();

	String getEncoding();

	String getCharsetName();

	int getDataEncodingMode();

	int getDebugLevel();

	String getProtocol();

	int getDefaultColor();

	boolean getLocalAs400Set();

	boolean isCharValidationEnabled();

	boolean usesJapaneseCalendar();
}
