package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.util.Coordinates;

/**
 * Client command: the place and size of a window, reported to the server.
 */
public class CoordinatesCommand extends ClientToServerCommand {

	public CoordinatesCommand() {
		super("coordinates");
	}

	public void setCoordinates(Coordinates value) {
		// Written as x,y,width,height, e.g. "10,20,300,200". A null value removes the attribute.
		setAttribute("coord", value == null ? null : value.getX() + "," + value.getY() + "," + value.getWidth() + "," + value.getHeight());
	}
}
