package com.torrazo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The Japanese eras (gengo) by the month they start in. The environment may add eras as
 * "name,abbreviation,yyyy/mm/dd" entries separated by ';'.
 */
public final class DateHelper {
	/** an era: its name, its one-letter name and the year and month it starts in */
	static final class Era {
		final String name;
		final String abbreviation;
		final int year;
		final int month;

		Era(String name, String abbreviation, int year, int month) {
			this.name = name;
			this.abbreviation = abbreviation;
			this.year = year;
			this.month = month;
		}
	}

	/**
	 * The base eras are fixed. Each setExtraGengo call replaces all extra eras but never touches
	 * this list.
	 */
	private static final List<Era> BASE = new ArrayList<Era>();
	private static final List<Era> extra = new ArrayList<Era>();

	static {
		BASE.add(new Era("\u660e\u6cbb", "M", 1868, 1));
		BASE.add(new Era("\u5927\u6b63", "T", 1912, 7));
		BASE.add(new Era("\u662d\u548c", "S", 1926, 12));
		BASE.add(new Era("\u5e73\u6210", "H", 1989, 1));
		BASE.add(new Era("\u4ee4\u548c", "R", 2019, 5));
	}

	private DateHelper() {
	}

	public static synchronized void setExtraGengo(String definitions) {
		// Clears first, so a null definition removes every extra era.
		extra.clear();
		if (definitions == null)
			return;
		for (String entry : definitions.split(";")) {
			String[] parts = entry.split(",");
			// An entry with fewer than three fields is skipped without a log line.
			if (parts.length < 3)
				continue;
			String[] date = parts[2].trim().split("/");
			// The day part must be present but is never parsed; only year and month are kept.
			if (date.length < 3)
				continue;
			try {
				int year = Integer.parseInt(date[0].trim());
				int month = Integer.parseInt(date[1].trim());
				extra.add(new Era(parts[0].trim(), parts[1].trim(), year, month));
			} catch (NumberFormatException e) {
				Logger.getInstance().writeWarning("Invalid extra gengo entry: " + entry);
			}
		}
	}

	/** the era a month falls in (an era is counted from the month it starts in); null before the first */
	static synchronized Era eraOf(int year, int month) {
		Era found = null;
		// Works on a combined copy. Both methods lock the class, which guards extra.
		List<Era> all = new ArrayList<Era>(BASE);
		all.addAll(extra);
		for (Era era : all) {
			boolean started = year > era.year || (year == era.year && month >= era.month);
			// The latest era already started wins. On an equal start, the one listed first is
			// kept, so a base era beats an extra one. Worked: 2019 month 4 gives the era from
			// 1989/1; month 5 gives the era from 2019/5.
			if (started && (found == null || era.year > found.year || (era.year == found.year && era.month > found.month)))
				found = era;
		}
		return found;
	}
}
