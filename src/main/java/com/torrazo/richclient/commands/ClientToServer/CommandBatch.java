package com.torrazo.richclient.commands.ClientToServer;

import com.prirara.java.elemnts.ValueHolder;

/**
 * A client command written as one command element: its type (the command's name), its attributes and content.
 */
public abstract class CommandBatch extends CommandItem {

	/**
	 * @return the command's type as the server knows it
	 */
	protected abstract String getCommandName();

	/**
	 * @param indexesToSave receives what the serializing wants kept (unused by the plain commands)
	 * @return the attributes and content of the element, as CommandSerializer.getResult gives them
	 */
	protected String serializeParams(ValueHolder indexesToSave) {
		CommandSerializer serializer = new CommandSerializer();
		writeAttributes(serializer);
		return serializer.getResult();
	}

	@Override
	public String toXml() {
		// The command name is not escaped. For example, type "fetch" with recid 5 gives <command
		// type="fetch" recid="5"></command>.
		return "<command type=\"" + getCommandName() + "\"" + serializeParams(new ValueHolder(null)) + "</command>";
	}
}
