package com.torrazo.richclient.tasks;

import com.torrazo.richclient.Context2;
import com.torrazo.richclient.commands.Command;
import com.torrazo.richclient.commands.ClientToServer.CommandItem;

import java.util.ArrayList;

/**
 * The commands of a task level waiting for the next request to the server, in the order they were given.
 */
public class CommandQueue implements Context2 {

	/**
	 * Order of addition is the order the commands are sent in; the same command added twice is
	 * kept twice.
	 */
	private final ArrayList<Command> commands = new ArrayList<Command>();

	@Override
	public void addCommand(Command command) {
		commands.add(command);
	}

	public void add(Command command) {
		addCommand(command);
	}

	public void enqueue(CommandItem command) {
		addCommand(command);
	}

	/**
	 * This is the live list, not a copy, so changes made through it change the queue.
	 */
	public ArrayList<Command> getCommands() {
		return commands;
	}

	/**
	 * Appends the queued client-to-server commands as the request carries them and empties the queue.
	 */
	public void appendXml(StringBuilder xml) {
		for (Command command : commands) {
			// Only CommandItem entries are written to the request, but the clear below also drops
			// every other entry.
			if (command instanceof CommandItem) {
				xml.append(((CommandItem) command).toXml());
			}
		}
		commands.clear();
	}
}
