package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: an event on a control.
 */
public class ControlEventCommand extends ClientToServerCommand {

	public ControlEventCommand() {
		super("ctrlevent");
	}

	/**
	 * The event type is written as decimal text in the "event" attribute.
	 */
	public void setEventType(int value) {
		setAttribute("event", value);
	}
}
