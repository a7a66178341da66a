package com.torrazo.unipaas.util;

/** the screen of the device as the server chooses forms for it: size, aspect and density class */
public class DeviceConfig {
	public String screenSize = "";
	public String screenAspect = "";
	public String density = "";

	/** "size,aspect,density", the form the handshake sends */
	@Override
	public String toString() {
		// Each part is trimmed before joining; a null field throws NullPointerException.
		return screenSize.trim() + "," + screenAspect.trim() + "," + density.trim();
	}
}
