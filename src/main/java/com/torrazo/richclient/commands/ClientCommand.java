package com.torrazo.richclient.commands;

import com.torrazo.richclient.rt.ChangeListener;
import com.torrazo.util.DataType;

/**
 * A command the client sends to the server: its xml element goes with the next request.
 */
public abstract class ClientCommand implements Command {

	/**
	 * The index stays 0 until setIndex is called.
	 */
	private int index;
	/**
	 * The blocking flag is false until setBlocking(true) is called.
	 */
	private boolean blocking;

	/**
	 * @return the command's xml element as the server reads it
	 */
	public abstract String toXml();

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public boolean hasOldId() {
		// Plain client commands never carry an old id.
		return false;
	}

	@Override
	public boolean isBlocking() {
		return blocking;
	}

	/**
	 * @param blocking whether the client waits for the server's answer to the command
	 */
	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}

	@Override
	public boolean isServerCommand() {
		// Client commands are never server commands.
		return false;
	}

	/**
	 * Hands the command's xml to the listener that sends it.
	 */
	@Override
	public void execute(ChangeListener listener) {
		// The listener receives the xml as ALPHA data.
		listener.onChange(toXml(), DataType.ALPHA);
	}
}
