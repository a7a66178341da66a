package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: keeps the session alive.
 */
public class HeartbeatCommand extends ClientToServerCommand {

	/**
	 * With nothing else set, the xml is <command type="heartbeat"></command>.
	 */
	public HeartbeatCommand() {
		super("heartbeat");
	}
}
