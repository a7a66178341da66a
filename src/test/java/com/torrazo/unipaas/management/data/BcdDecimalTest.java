/*
 * Checks the decimal type's arithmetic, rounding, picture formatting and hex-string storage. Every
 * test builds its operands with num and reads results back through doubleValue, compare or a
 * formatted string. Before each test, setUp installs an environment whose decimal separator is
 * '.', which matches the texts the tests parse.
 */
package com.torrazo.unipaas.management.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.env.EnvironmentData;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.DataType;

import org.junit.Before;
import org.junit.Test;

public class BcdDecimalTest {

	@Before
	public void setUp() {
		EnvironmentData env = new EnvironmentData();
		env.setDecimalSeparator('.');
		ClientManager.setEnvironment(env);
	}

	/**
	 * Parses the text into a fresh value. Text without digits gives a value whose isNull is true,
	 * as the last test shows.
	 */
	private static BcdDecimal num(String text) {
		BcdDecimal value = new BcdDecimal();
		value.parse(text);
		return value;
	}

	@Test
	public void addsAndSubtractsDecimals() {
		assertEquals(19.75, BcdDecimal.add(num("12.5"), num("7.25")).doubleValue(), 1e-9);
		assertEquals(-5.25, BcdDecimal.subtract(num("2"), num("7.25")).doubleValue(), 1e-9);
	}

	@Test
	public void multipliesDividesAndKeepsRemainder() {
		assertEquals(30.0, BcdDecimal.multiply(num("12"), num("2.5")).doubleValue(), 1e-9);
		// divideCore gives the fractional quotient, so 1/4 is 0.25. divide instead yields 3 for 7
		// and 4, because 7 = 1 × 4 + 3.
		assertEquals(0.25, BcdDecimal.divideCore(num("1"), num("4")).doubleValue(), 1e-9);
		// divide keeps the remainder of the whole division
		assertEquals(3.0, BcdDecimal.divide(num("7"), num("4")).doubleValue(), 1e-9);
		// a large product still has a double value
		assertEquals(1e34, BcdDecimal.multiply(num("100000000000000000"), num("100000000000000000")).doubleValue(), 1e19);
		// a negative number too large for an int stays negative after toInt
		BcdDecimal large = num("-5000000000");
		// toInt changes the value in place, so the assertion reads the same object afterwards.
		large.toInt();
		assertEquals(-5e9, large.doubleValue(), 1e-3);
	}

	@Test
	public void roundsToRequestedPlaces() {
		BcdDecimal value = num("19.75");
		// Rounding to one place turns 19.75 into 19.8. Truncating -2.349 to two places gives
		// -2.34, which drops the digit toward zero rather than rounding to -2.35.
		value.roundTo(1);
		assertEquals(19.8, value.doubleValue(), 1e-9);
		BcdDecimal negative = num("-2.349");
		negative.truncateTo(2);
		assertEquals(-2.34, negative.doubleValue(), 1e-9);
	}

	@Test
	public void formatsThroughAPicture() {
		// 1234.567 is rounded to two decimals and right-aligned with leading blanks. -3.5 is
		// padded to 3.50 with its minus sign in front.
		assertEquals("  1234.57", num("1234.567").format(new Picture("N5.2", DataType.NUMERIC, 0)));
		assertEquals("    -3.50", num("-3.5").format(new Picture("N5.2", DataType.NUMERIC, 0)));
		// a picture without decimals rounds, and without N shows no sign
		assertEquals("  1235", num("1234.567").format(new Picture("6", DataType.NUMERIC, 0)));
		assertEquals("    3.50", num("-3.5").format(new Picture("5.2", DataType.NUMERIC, 0)));
	}

	@Test
	public void hexStorageRoundTrip() {
		BcdDecimal value = num("1234.5");
		// Reading back the string that toHexString produced gives a value that compares equal
		// (compare returns 0). The next line shows that a positive result means the first value is
		// larger.
		assertEquals(0, BcdDecimal.compare(value, new BcdDecimal(value.toHexString())));
		assertTrue(BcdDecimal.compare(num("3"), num("2.99")) > 0);
	}

	@Test
	public void textWithoutDigitsIsNull() {
		assertTrue(num("abc").isNull());
	}
}
