/*
 * Checks that Cryptor.encrypt hides text in a string of the Base64 alphabet that decrypt turns
 * back into the same text, that two encryptions of one input differ, and that decrypt refuses a
 * cut-off string with IllegalArgumentException.
 */
package com.torrazo.richclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CryptorTest {
	@Test
	public void decryptGivesBackWhatEncryptHid() {
		String text = "UTF8TRANS=Y&appname=Demo&prgname=Main&arguments=-A<Richclient/> ü 日本";
		String encrypted = Cryptor.encrypt(text);
		assertTrue(encrypted.matches("[A-Za-z0-9+/=]+"));
		assertTrue(encrypted.indexOf("appname") < 0);
		assertEquals(text, Cryptor.decrypt(encrypted));
	}

	@Test
	public void theSameTextEncryptsDifferentlyEachTime() {
		assertNotEquals(Cryptor.encrypt("secret"), Cryptor.encrypt("secret"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aCutTextIsRefused() {
		String encrypted = Cryptor.encrypt("password");
		Cryptor.decrypt(encrypted.substring(0, encrypted.length() - 4));
	}
}
