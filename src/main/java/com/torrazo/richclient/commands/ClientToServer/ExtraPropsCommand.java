package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: additional properties of the task.
 */
public class ExtraPropsCommand extends ClientToServerCommand {

	public ExtraPropsCommand() {
		super("extraprops");
	}

	public void setExtraProps(String value) {
		// A null value removes the props attribute.
		setAttribute("props", value);
	}
}
