package com.torrazo.util;

/** the days of a common year before each month: DAYS[m] is the day of the year on which month m ends */
public final class MonthTable {
	/**
	 * No leap day here: DAYS[2] = 31 + 28 = 59 and DAYS[12] = 365.
	 */
	public static final int[] DAYS = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365 };

	private MonthTable() {
	}
}
