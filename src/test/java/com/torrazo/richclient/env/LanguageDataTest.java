package com.torrazo.richclient.env;

import static org.junit.Assert.assertEquals;

import com.torrazo.richclient.ClientManager;
import com.torrazo.util.Xml.XmlReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * the error codes of the language's messages file answer the client's messages
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageDataTest {

	@Test
	public void errorCodesGiveMessages() {
		XmlReader parser = ClientManager.getInstance().getXmlParser();
		// Both Error forms must be read: id with a text attribute, and key with the text as
		// content.
		parser.setXmlData("<language><ConstLangFileContent><ErrorCodes>"
				+ "<Error id=\"CUST_1\" text=\"Customer not found\"/><Error key=\"CUST_2\">Credit exceeded</Error>"
				+ "</ErrorCodes></ConstLangFileContent></language>");
		parser.setCurrentIndex(0);

		LanguageData language = new LanguageData();
		language.load();

		assertEquals("Customer not found", language.getMessage("CUST_1"));
		assertEquals("Credit exceeded", language.getMessage("CUST_2"));

		// a language file without error codes has no message for the code
		parser.setXmlData("<language><ConstLangFileContent><Other/></ConstLangFileContent></language>");
		parser.setCurrentIndex(0);
		LanguageData plain = new LanguageData();
		plain.load();
		// An unknown code answers null, not an empty text.
		assertEquals(null, plain.getMessage("CUST_1"));
	}
}
