package com.torrazo.richclient.commands.ClientToServer;

/**
 * A command sent to a given processor (remote server or local data) instead of the one of the task's mode.
 */
public class ClientTargetedCommand extends ClientToServerCommand {

	/**
	 * The target is not an attribute, so it never appears in the xml.
	 */
	private final Object target;

	public ClientTargetedCommand(String commandName, Object target) {
		super(commandName);
		this.target = target;
	}

	/**
	 * @return the processor's target (a ClientSource), null for the task's own
	 */
	public Object getTarget() {
		return target;
	}
}
