package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: an internal event of a control or task.
 */
public class InternalEventCommand extends ClientToServerCommand {

	public InternalEventCommand() {
		super("internalevent");
	}

	public void setEventType(int value) {
		// The event code is sent as the "event" attribute of the command.
		setAttribute("event", value);
	}
}
