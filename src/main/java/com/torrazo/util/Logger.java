package com.torrazo.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The client log: messages are written when their level is at or below the internal log level.
 * Errors are written at every level but NONE.
 */
public class Logger {
	/**
	 * android.util.Log priority values.
	 */
	private static final int PRIORITY_DEBUG = 3;
	private static final int PRIORITY_WARN = 5;

	private static Logger instance;

	/**
	 * NONE until initialize or setLevel runs; until then only writeAlways output appears, on
	 * stderr.
	 */
	private LogLevel level = LogLevel.NONE;
	private File logFile;
	private boolean sync;
	private boolean echoToConsole = true;
	private Writer writer;

	/**
	 * Created on first use; initialize must still run to enable logging.
	 */
	public static synchronized Logger getInstance() {
		if (instance == null)
			instance = new Logger();
		return instance;
	}

	/**
	 * @param fileName the internal log file; null or empty logs to the console
	 * @param logLevel the level up to which messages are written
	 * @param logSync true to open and close the file for every message
	 * @param startedFromStudio true to echo the log to the console as well
	 */
	public synchronized void initialize(String fileName, LogLevel logLevel, boolean logSync, boolean startedFromStudio) {
		// Closes any open writer first, so a new file name is not written through the old one.
		close();
		level = (logLevel != null) ? logLevel : LogLevel.NONE;
		sync = logSync;
		logFile = (fileName == null || fileName.trim().length() == 0) ? null : resolve(fileName.trim());
		// Without a file the log always goes to the console; with one, only when started from the
		// studio.
		echoToConsole = (logFile == null) || startedFromStudio;
		// Only the parent folders are made here; the file itself is opened on the first write.
		if (logFile != null && logFile.getParentFile() != null)
			logFile.getParentFile().mkdirs();
	}

	/** a relative log file name is placed in the MagicSetup folder of the device's storage */
	private static File resolve(String fileName) {
		File file = new File(fileName);
		// An absolute path is used as given. A relative one goes under the public storage folder,
		// or stays relative when that lookup throws.
		if (file.isAbsolute())
			return file;
		try {
			return new File(android.os.Environment.getExternalStoragePublicDirectory("MagicSetup"), fileName);
		} catch (RuntimeException e) {
			return file;
		}
	}

	public LogLevel getLevel() {
		return level;
	}

	public LogLevel getLogLevel() {
		return level;
	}

	public synchronized void setLevel(LogLevel logLevel) {
		level = (logLevel != null) ? logLevel : LogLevel.NONE;
	}

	public boolean isLoggingEnabled() {
		return level != LogLevel.NONE;
	}

	public boolean isDebugEnabled() {
		return shouldLog(LogLevel.DEVELOPMENT);
	}

	/** true when a message of the given level is written at the current level */
	public boolean shouldLog(LogLevel msgLevel) {
		// Worked: at SUPPORT, SERVER, SERVER_MESSAGES and SUPPORT messages are written, but GUI
		// and DEVELOPMENT are not. At BASIC only BASIC and SERVER messages are written. BASIC
		// messages appear only at BASIC.
		if (level == LogLevel.NONE || msgLevel == LogLevel.NONE)
			return false;
		if (level == LogLevel.BASIC)
			return msgLevel == LogLevel.BASIC || msgLevel == LogLevel.SERVER;
		return msgLevel != LogLevel.BASIC && msgLevel.compareTo(level) <= 0;
	}

	// ---- development level ----
	public void writeDevToLog(String format, Object... args) {
		if (shouldLog(LogLevel.DEVELOPMENT))
			write(LogLevel.DEVELOPMENT, "DEV", format(format, args));
	}

	/** @param withHeader prefix the message with the time and thread */
	public void writeDevToLog(boolean withHeader, String format, Object... args) {
		// Without the header the text is written bare, with no time, thread or kind.
		if (shouldLog(LogLevel.DEVELOPMENT))
			emit(withHeader ? header("DEV") + format(format, args) : format(format, args));
	}

	public void writeDevToLogFormat(String format, Object... args) {
		if (shouldLog(LogLevel.DEVELOPMENT))
			write(LogLevel.DEVELOPMENT, "DEV", format(format, args));
	}

	public void debug(String format, Object... args) {
		if (shouldLog(LogLevel.DEVELOPMENT))
			write(LogLevel.DEVELOPMENT, "DEBUG", format(format, args));
	}

	public void logDebug(String msg) {
		write(LogLevel.DEVELOPMENT, "DEBUG", msg);
	}

	public void trace(String format, Object... args) {
		if (shouldLog(LogLevel.DEVELOPMENT))
			write(LogLevel.DEVELOPMENT, "TRACE", format(format, args));
	}

	// ---- support level ----
	public void writeSupportToLog(String msg) {
		write(LogLevel.SUPPORT, "SUPPORT", msg);
	}

	public void info(String format, Object... args) {
		if (shouldLog(LogLevel.SUPPORT))
			write(LogLevel.SUPPORT, "INFO", format(format, args));
	}

	// ---- warnings (server level) ----
	public void warn(String msg) {
		write(LogLevel.SERVER, "WARNING", msg);
	}

	public void writeWarning(String msg) {
		warn(msg);
	}

	public void logWarning(String msg) {
		warn(msg);
	}

	// ---- errors: every level but NONE ----
	public void writeErrorToLog(String msg) {
		writeAlways("ERROR", msg);
	}

	public void writeError(String msg) {
		writeAlways("ERROR", msg);
	}

	public void logError(String msg) {
		writeAlways("ERROR", msg);
	}

	public void error(String msg) {
		writeAlways("ERROR", msg);
	}

	public void writeMessageToLog(String msg) {
		writeAlways("MESSAGE", msg);
	}

	public void log(String msg) {
		writeAlways("LOG", msg);
	}

	/**
	 * @param withHeader prefix the message with the time and thread
	 * @param priority an android.util.Log priority: DEBUG (3) and below need the development level,
	 *                 INFO (4) the support level, WARN (5) and above are written at every level
	 */
	public void log(String msg, boolean withHeader, int priority) {
		// Worked: priority 2 or 3 needs DEVELOPMENT, 4 needs SUPPORT, and 5 or more passes
		// whenever logging is on.
		LogLevel msgLevel = priority <= PRIORITY_DEBUG ? LogLevel.DEVELOPMENT
				: priority < PRIORITY_WARN ? LogLevel.SUPPORT : LogLevel.SERVER;
		// At NONE nothing is written, even at WARN or above; there is no stderr fallback here.
		if (isLoggingEnabled() && (priority >= PRIORITY_WARN || shouldLog(msgLevel)))
			emit(withHeader ? header("LOG") + msg : msg);
	}

	public void writeToLog(boolean withHeader, String msg) {
		// Ignores the level except NONE. With logging off, a headed message goes bare to stdout
		// and an unheaded one is dropped.
		if (isLoggingEnabled())
			emit(withHeader ? header("LOG") + msg : msg);
		else if (withHeader)
			System.out.println(msg);
	}

	public void writeExceptionToLog(Throwable e) {
		writeExceptionToLog(e, null);
	}

	public void writeExceptionToLog(Throwable e, String msg) {
		// A null throwable with a message logs just the message and a line break.
		writeAlways("EXCEPTION", (msg != null ? msg + DeviceInfo.LINE_SEPARATOR : "") + stackTraceOf(e));
	}

	public void logException(Throwable e) {
		writeExceptionToLog(e, null);
	}

	public void logException(Throwable e, String msg) {
		writeExceptionToLog(e, msg);
	}

	public void writeException(Throwable e) {
		writeExceptionToLog(e, null);
	}

	/** writes what the log file holds in its buffer */
	public synchronized void flush() {
		if (writer != null) {
			try {
				writer.flush();
			} catch (IOException e) {
				System.err.println(e);
			}
		}
	}

	public synchronized void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				System.err.println(e);
			}
			// Cleared even when close fails, so the next line opens a fresh writer.
			writer = null;
		}
	}

	// ---------------------------------------------------------------------
	private void write(LogLevel msgLevel, String kind, String msg) {
		if (shouldLog(msgLevel))
			emit(header(kind) + msg);
	}

	private void writeAlways(String kind, String msg) {
		// At NONE the line still goes to stderr, so errors are never dropped.
		if (isLoggingEnabled())
			emit(header(kind) + msg);
		else
			System.err.println(kind + ": " + msg);
	}

	private static String stackTraceOf(Throwable e) {
		if (e == null)
			return "";
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	static String format(String format, Object... args) {
		if (format == null)
			return "";
		// Without arguments the text is returned as is, so '%' or '{' in a plain message need no
		// escaping.
		if (args == null || args.length == 0)
			return format;
		try {
			// Text containing "{0" uses MessageFormat, anything else String.format. Worked: "a
			// {0}" with "x" gives "a x"; "%d items" with 3 gives "3 items". A bad pattern returns
			// the raw format.
			return format.indexOf("{0") >= 0 ? MessageFormat.format(format, args) : String.format(format, args);
		} catch (IllegalArgumentException e) {
			return format;
		}
	}

	private static String header(String kind) {
		// A new format per call because header runs outside the lock and SimpleDateFormat is not
		// thread-safe.
		String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.US).format(new Date());
		return "<" + time + " [" + Thread.currentThread().getName() + "] " + kind + "> ";
	}

	/**
	 * Synchronized so lines from different threads are not interleaved.
	 */
	private synchronized void emit(String line) {
		if (echoToConsole)
			System.out.println(line);
		if (logFile == null)
			return;
		try {
			// Opened lazily in append mode, so the file keeps what earlier runs wrote.
			if (writer == null)
				writer = new FileWriter(logFile, true);
			writer.write(line);
			writer.write(DeviceInfo.LINE_SEPARATOR);
			// Flushed after each line so the file is current if the process dies.
			writer.flush();
			// In sync mode the file is closed after every line and reopened by the next.
			if (sync)
				close();
		} catch (IOException e) {
			System.err.println("Logger: cannot write " + logFile + ": " + e.getMessage());
			// On a write error the writer is dropped, and the next line tries to reopen the file.
			close();
		}
	}
}
