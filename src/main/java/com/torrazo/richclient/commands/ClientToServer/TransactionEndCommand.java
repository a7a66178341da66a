package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: ends the transaction on a range of the task's records.
 */
public class TransactionEndCommand extends ClientToServerCommand {

	/**
	 * This class sets no attribute of its own.
	 */
	public TransactionEndCommand() {
		super("transend");
	}
}
