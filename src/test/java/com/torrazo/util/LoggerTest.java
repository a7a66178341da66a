/*
 * Checks which messages the shared Logger instance writes to its file at each level. Each test
 * calls initialize with a file path and a level before logging. stopLogging reinitialises with a
 * null path and NONE after every test, so later tests do not inherit an open file or level. read
 * returns an empty string while the file does not exist yet.
 */
package com.torrazo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopLogging() {
		Logger.getInstance().initialize(null, LogLevel.NONE, false, false);
	}

	private static String read(File file) throws Exception {
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void writesMessagesAtAndBelowItsLevel() throws Exception {
		File file = new File(folder.getRoot(), "logs/client.log");
		Logger logger = Logger.getInstance();
		logger.initialize(file.getPath(), LogLevel.SUPPORT, true, false);

		logger.writeSupportToLog("support line");
		logger.warn("server line");
		logger.writeDevToLog("development line %1$s", 1);
		logger.writeErrorToLog("error line");
		// The positional placeholders %1$s and %2$s are filled from the arguments, giving
		// "Handshake request #1: url".
		logger.info("Handshake request #%1$s: %2$s", 1, "url");

		String log = read(file);
		assertTrue(log.contains("support line"));
		assertTrue(log.contains("server line"));
		assertTrue(log.contains("error line"));
		assertTrue(log.contains("Handshake request #1: url"));
		// At SUPPORT level, development messages are left out and debug reports disabled.
		assertFalse(log.contains("development line"));
		assertFalse(logger.isDebugEnabled());
	}

	@Test
	public void basicLevelKeepsOnlyErrorsAndNoneWritesNothing() throws Exception {
		File file = folder.newFile("basic.log");
		Logger logger = Logger.getInstance();
		logger.initialize(file.getPath(), LogLevel.BASIC, false, false);
		logger.writeSupportToLog("support line");
		logger.writeExceptionToLog(new IllegalStateException("broken"), "while testing");
		// Flushes before reading so that everything written so far is in the file when it is
		// checked.
		logger.flush();
		String log = read(file);
		assertFalse(log.contains("support line"));
		assertTrue(log.contains("while testing") && log.contains("IllegalStateException: broken"));

		// Once the level is NONE, even an error message is not written.
		logger.setLevel(LogLevel.NONE);
		logger.writeErrorToLog("after none");
		assertFalse(read(file).contains("after none"));
	}
}
