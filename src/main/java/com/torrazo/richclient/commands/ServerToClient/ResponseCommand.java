package com.torrazo.richclient.commands.ServerToClient;

import com.torrazo.richclient.rt.ChangeListener;
import com.torrazo.util.DataType;

/**
 * The server's answer to a numbered request: the number goes to the listener that waits for it.
 */
public class ResponseCommand extends ServerCommand {

	private String number;

	public ResponseCommand(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	@Override
	public void execute(ChangeListener listener) {
		// The number is passed as NUMERIC text. If no "number" was given or read, null is passed
		// on.
		listener.onChange(number, DataType.NUMERIC);
	}

	@Override
	public void setAttribute(String name, String value) {
		// Only "number" is handled here; every other attribute goes to the superclass.
		if (name.equals("number")) {
			number = value;
		} else {
			super.setAttribute(name, value);
		}
	}
}
