/*
 * Calls CoreApplication.WriteLog twice, then reads the log file back from external storage and
 * compares its exact contents.
 */
package com.torrazo.core;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * WriteLog appends numbered "tran action" lines to MagicSetup/Magic_LogFile.txt on the external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteLogTest {

	@Test
	public void writeLogAppendsNumberedLinesToTheLogFile() throws Exception {
		CoreApplication app = CoreApplication.getInstance();
		app.WriteLog("GET ", "main");
		app.WriteLog("POST ", "event");

		File file = new File(Environment.getExternalStoragePublicDirectory("MagicSetup"), "Magic_LogFile.txt");
		// Each line holds a running index starting at 0, a ')', both arguments joined with no
		// separator added, and CRLF. The space after GET and POST comes from the first argument.
		assertEquals("0)GET main\r\n1)POST event\r\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
