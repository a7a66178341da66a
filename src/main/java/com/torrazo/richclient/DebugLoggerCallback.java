package com.torrazo.richclient;

import com.torrazo.unipaas.Logger;

/**
 * The framework's debug messages go to the client log.
 */
public class DebugLoggerCallback implements Logger {
	private final GuiEventHandler handler;

	public DebugLoggerCallback(GuiEventHandler handler) {
		this.handler = handler;
	}

@Override
public void log(String message) {
	// Fully qualified, because this class implements the framework's Logger of the same simple
	// name.
	com.torrazo.util.Logger.getInstance().writeDevToLog(message);
}
}
