package com.torrazo.unipaas;

/**
 * Writes the runtime's fatal errors to the client log (unless the client disabled its log) until the client installs its own logger.
 */
final class DefaultFatalLogger implements Logger {
	@Override
	public void log(String message) {
		// Fatal lines go through the same error writer as errors; the "FATAL: " prefix is what
		// tells them apart in the log.
		if (!ClientManager.isLogDisabled())
			com.torrazo.util.Logger.getInstance().writeErrorToLog("FATAL: " + message);
	}
}
