package com.torrazo.richclient.commands.ClientToServer;

/**
 * Client command: a chunk of records of a data source.
 */
public class GatewayRequest extends ClientToServerCommand {

	public GatewayRequest() {
		super("gateway");
	}

	/**
	 * All four counts are written as decimal text; each setter replaces its earlier value.
	 */
	public void setItemsAmount(int value) {
		setAttribute("items", value);
	}

	public void setPosition(int value) {
		setAttribute("pos", value);
	}

	public void setFetchSize(int value) {
		setAttribute("fetch", value);
	}

	public void setDigits(int value) {
		setAttribute("digits", value);
	}
}
