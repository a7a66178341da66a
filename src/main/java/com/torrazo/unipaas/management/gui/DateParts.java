package com.torrazo.unipaas.management.gui;

/**
 * A date broken into its parts; dayOfWeek runs from 1 (Sunday) to 7 (Saturday). All parts are 0 for the
 * empty date.
 */
public class DateParts {
	public int year;
	public int month;
	public int day;
	public int dayOfWeek;
	/**
	 * dayOfYear runs from 1 up to 366 in a leap year.
	 */
	public int dayOfYear;
}
