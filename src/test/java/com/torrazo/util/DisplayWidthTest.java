package com.torrazo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** columns of text where a kanji or full-width character takes two columns and ASCII one */
public class DisplayWidthTest {
	private static final String TEXT = "ab漢字cd"; // columns: a=0 b=1 漢=2,3 字=4,5 c=6 d=7

	@Test
	public void truncatesAtAColumnAndBlanksACutCharacter() {
		// Width 4 ends right after 漢 (columns 2 and 3); width 5 cuts 字 in half, and its first
		// column becomes a blank.
		assertEquals("ab漢", DisplayWidth.truncateToWidth(TEXT, 4));
		assertEquals("ab漢 ", DisplayWidth.truncateToWidth(TEXT, 5));
		assertEquals(TEXT, DisplayWidth.truncateToWidth(TEXT, 20));
	}

	@Test
	public void substringByColumnsTurnsHalvesIntoBlanks() {
		assertEquals("漢字", DisplayWidth.substringByColumns(TEXT, 2, 4));
		// Column 3 is the second half of 漢, so a blank; then 字 (4, 5) and c (6) fill the 4
		// columns.
		assertEquals(" 字c", DisplayWidth.substringByColumns(TEXT, 3, 4));
	}

	@Test
	public void deleteAndReplaceColumns() {
		assertEquals("ab字cd", DisplayWidth.deleteColumns(TEXT, 3, 2));
		// Two columns are replaced, so "XYZ" is cut to that width: "XY".
		assertEquals("abXY字cd", DisplayWidth.replaceColumns(TEXT, "XYZ", 3, 2));
	}

	@Test
	public void padsToAWidthWithoutSplittingACharacter() {
		assertEquals("漢字  ", DisplayWidth.padToWidth("漢字", 6));
		// In width 3, 字 would need columns 2 and 3 past the end, so it is dropped and a blank
		// fills column 2.
		assertEquals("漢 ", DisplayWidth.padToWidth("漢字", 3));
	}

	@Test
	public void convertsAnIndexThroughTheColumnItStandsAt() {
		String mask = "XXXXXXXX"; // one mask position per column
		assertEquals(3, DisplayWidth.convertIndex(mask, TEXT, 5, false)); // column 5 is the second half of 字
		assertEquals(4, DisplayWidth.convertIndex(mask, TEXT, 5, true));
		assertEquals(7, DisplayWidth.convertIndex(mask + "XXX", TEXT, 9, false)); // past the end: one per column
	}
}
