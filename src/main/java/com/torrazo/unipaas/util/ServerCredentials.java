package com.torrazo.unipaas.util;

/** the user name and password the client logs on to the server with */
public class ServerCredentials {
	/**
	 * Both values are kept exactly as given; null is not checked here.
	 */
	private final String userName;
	private final String password;

	public ServerCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
