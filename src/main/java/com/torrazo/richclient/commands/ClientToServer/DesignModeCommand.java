package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: the form enters design mode.
 */
public class DesignModeCommand extends ClientToServerCommand {

	public DesignModeCommand() {
		super("designmode");
	}

	public void setDesignMode(DesignModeInfo value) {
		// A null info removes the attribute; otherwise DesignModeInfo.serialize gives the text.
		setAttribute("designmode", value == null ? null : value.serialize());
	}
}
