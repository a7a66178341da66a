/*
 * Feeds an env tag through the shared XmlReader to EnvironmentData.fillData, then reads the values
 * back through the LocaleSettings interface.
 */
package com.torrazo.richclient.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.richclient.ClientManager;
import com.torrazo.unipaas.management.env.LocaleSettings;
import com.torrazo.util.Xml.XmlReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentDataTest {

	@Test
	public void readsTheEnvTagAndAnswersLocaleSettings() {
		XmlReader parser = ClientManager.getInstance().getXmlParser();
		// The trailing next tag lets the test check where fillData leaves the parser.
		parser.setXmlData("<env thousands=\"'\" decimalseparator=\",\" date=\"/\" time=\".\" significant_num_size=\"12\""
				+ " component=\"3\" datemode=\"B\" century=\"1950\" idletime=\"0\" language=\"J\" encoding=\"65001\"/><next/>");
		parser.setCurrentIndex(0);

		EnvironmentData data = new EnvironmentData();
		data.fillData();
		LocaleSettings settings = data;

		assertEquals('\'', settings.getThousandsSeparator());
		assertEquals(',', settings.getDecimalSeparator());
		assertEquals('/', settings.getDateSeparator());
		assertEquals('.', settings.getTimeSeparator());
		assertEquals(12, settings.getNumericSize());
		// getDateOrder, getCentury and getIdleTime are passed 3, the value of the tag's component
		// attribute.
		assertEquals('B', settings.getDateOrder(3));
		assertEquals(1950, settings.getCentury(3));
		// The encoding value 65001 is answered as the charset name UTF-8.
		assertEquals("UTF-8", settings.getCharsetName());
		// The language value J turns on the Japanese calendar.
		assertTrue(settings.usesJapaneseCalendar());
		// an idle time of 0 becomes 1
		assertEquals(1, data.getIdleTime(3));
		// the parser stands after the env tag
		assertEquals("next", parser.getNextTag());
	}
}
