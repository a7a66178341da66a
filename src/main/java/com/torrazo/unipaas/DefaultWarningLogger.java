package com.torrazo.unipaas;

/**
 * Writes the runtime's warnings to the client log (unless the client disabled its log) until the client installs its own logger.
 */
final class DefaultWarningLogger implements Logger {
	@Override
	public void log(String message) {
		// The log setting is checked on every call, so disabling the client log later silences
		// later warnings at once.
		if (!ClientManager.isLogDisabled())
			com.torrazo.util.Logger.getInstance().warn(message);
	}
}
