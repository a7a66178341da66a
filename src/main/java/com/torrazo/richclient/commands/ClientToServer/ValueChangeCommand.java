/*
 * Builds a valuechange command that tells the server which control, on which line, got which
 * value, each kept as one attribute.
 */
package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: a control's value changed.
 */
public class ValueChangeCommand extends ClientToServerCommand {

	public ValueChangeCommand() {
		super("valuechange");
	}

	public void setControlId(String value) {
		setAttribute("ctrl", value);
	}

	public void setLine(int value) {
		setAttribute("line", value);
	}

	public void setValue(String value) {
		setAttribute("val", value);
	}
}
