/*
 * Checks the formatter registry's round trips between display text and internal values for dates,
 * times, numbers and logical values, under one fixed European locale. Before each test, setUp
 * installs a proxy-built locale into the client manager, then resets and fetches the registry
 * singleton, in that order. Each test turns input into an internal string with parseDate or
 * convert, then formats it back through the same picture or another one.
 */
package com.torrazo.unipaas.management.gui;

import static org.junit.Assert.assertEquals;

import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.management.env.LocaleSettings;
import com.torrazo.util.DataType;
import com.torrazo.util.DisplayWidth;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

public class FormatterRegistryTest {
	private FormatterRegistry registry;

	/**
	 * Installs the locale settings of a European environment (DD/MM/YYYY, '.' decimal point, century 1920).
	 */
	public static void installEnvironment() {
		// Locale getters are answered by method name, so a getter under any other name falls
		// through to the return-type defaults below.
		InvocationHandler settings = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("getDecimalSeparator"))
					return '.';
				if (name.equals("getThousandsSeparator") || name.equals("getThousands") || name.equals("getGroupSeparator"))
					return ',';
				if (name.equals("getDateSeparator") || name.equals("getDate"))
					return '/';
				if (name.equals("getTimeSeparator") || name.equals("getTime"))
					return ':';
				if (name.equals("getDateOrder") || name.equals("getDateMode"))
					return 'E';
				if (name.equals("getHourFormat"))
					return 'N';
				if (name.equals("getCentury"))
					return 1920;
				if (name.equals("getPrecision"))
					return 20;
				if (name.equals("getSignificantNumSize") || name.equals("getNumericSize"))
					return 18;
				// Unmatched getters need a non-null default for primitive return types, because a
				// proxy handler that returns null for a primitive makes the call throw
				// NullPointerException.
				Class<?> type = method.getReturnType();
				if (type == boolean.class)
					return false;
				if (type == char.class)
					return ' ';
				if (type == int.class)
					return 0;
				return null;
			}
		};
		// The environment is held in the client manager's static state, so every test in this
		// class sees this locale.
		ClientManager.setEnvironment((LocaleSettings) Proxy.newProxyInstance(LocaleSettings.class.getClassLoader(),
				new Class<?>[] { LocaleSettings.class }, settings));
	}

	@Before
	public void setUp() {
		installEnvironment();
		// Resetting before getInstance gives each test a new registry instead of one built by an
		// earlier test.
		FormatterRegistry.resetInstance();
		registry = FormatterRegistry.getInstance();
	}

	@Test
	public void dateIsParsedAndFormattedThroughItsPicture() {
		Picture pic = new Picture("DD/MM/YYYY", DataType.DATE, 0);
		String internal = registry.parseDate("25/12/2026", pic, 0);

		assertEquals("25/12/2026", registry.formatDate(internal, pic, 0, false));
		assertEquals("2026-12-25", registry.formatDate(internal, new Picture("YYYY-MM-DD", DataType.DATE, 0), 0, false));
	}

	@Test
	public void dateThePictureRefusesIsInvalid() {
		Picture pic = new Picture("DD/MM/YYYY", DataType.DATE, 0);

		// February has no 31st, so the date is refused and the invalid marker comes back.
		assertEquals(FormatterRegistry.INVALID_VALUE, registry.toDateNumber("31/02/2026", pic, null, 0));
	}

	@Test
	public void twoDigitYearFollowsTheCenturySetting() {
		Picture pic = new Picture("DD/MM/YY", DataType.DATE, 0);
		Picture full = new Picture("DD/MM/YYYY", DataType.DATE, 0);

		// With century 1920, two-digit years fall in the 100-year window from 1920: 19 becomes
		// 2019 and 85 becomes 1985.
		assertEquals("01/03/2019", registry.formatDate(registry.parseDate("01/03/19", pic, 0), full, 0, false));
		assertEquals("01/03/1985", registry.formatDate(registry.parseDate("01/03/85", pic, 0), full, 0, false));
	}

	@Test
	public void timeIsParsedAndFormattedInTwelveHours() {
		Picture pic = new Picture("HH:MM:SS", DataType.TIME, 0);
		String internal = registry.convert("13:45:30", "", pic, 0, false);

		assertEquals("13:45:30", registry.format(internal, "", pic, 0, false));
		// The same internal value shown in a twelve-hour picture turns 13:45 into 01:45 pm and
		// drops the seconds, which the picture lacks.
		assertEquals("01:45 pm", registry.formatTime(internal, new Picture("HH:MM PM", DataType.TIME, 0), false));
	}

	@Test
	public void numberIsParsedAndFormattedThroughItsPicture() {
		Picture pic = new Picture("N6.2", DataType.NUMERIC, 0);
		String internal = registry.convert("-1234.5", "", pic, 0, false);

		// trim removes any padding the formatted field carries around the digits.
		assertEquals("-1234.50", registry.format(internal, "", pic, 0, false).trim());
	}

	@Test
	public void logicalIsShownThroughItsPicture() {
		Picture pic = new Picture("5", DataType.BOOLEAN, 0);

		// The logical input True is stored as 1, and 0 is shown as False.
		assertEquals("1", registry.convert("True", "", pic, 0, false));
		assertEquals("False", registry.format("0", "", pic, 0, false));
	}

	@Test
	public void aFourDigitYearBesideAJapaneseEraStaysAYear() throws Exception {
		// japaneseMode is a private static flag, so it is set by reflection and restored in
		// finally to keep later tests out of Japanese mode.
		Field japanese = DisplayWidth.class.getDeclaredField("japaneseMode");
		japanese.setAccessible(true);
		boolean wasJapanese = japanese.getBoolean(null);
		japanese.setBoolean(null, true);
		try {
			Picture pic = new Picture("JJYYYY/MM/DD", DataType.DATE, 0);
			// Two spaces fill the JJ era positions, and 2026 must come back as a four-digit year.
			assertEquals("  2026/12/25", registry.formatDate(registry.parseDate("  2026/12/25", pic, 0), pic, 0, false));
		} finally {
			japanese.setBoolean(null, wasJapanese);
		}
	}
}
