package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: an event the server handles (a handler that runs on the server, or an internal event of the task).
 */
public class EventCommand extends ClientToServerCommand {

	private final int eventType;

	public EventCommand(int eventType) {
		super("event");
		this.eventType = eventType;
		// The event type is kept both in the field and in the "code" attribute.
		setAttribute("code", eventType);
	}

	public int getEventType() {
		return eventType;
	}

	/** the event runs before the commands queued before it */
	public void setImmediate(boolean immediate) {
		// Written as "1" or "0" once set, so false is written rather than left out.
		setAttribute("immediate", immediate);
	}

	public void setDigitLength(int length) {
		setAttribute("digits", length);
	}

	public void setForward(boolean forward) {
		setAttribute("forward", forward);
	}

	/** the record the event happened on */
	public void setClientRecId(int recId) {
		setAttribute("clientrecid", recId);
	}

	/** the handlers that were running when the event was raised */
	public void setExecutionContext(String context) {
		setAttribute("execstack", context);
	}
}
