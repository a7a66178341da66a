package com.torrazo.richclient.security;

/**
 * The security state of the running session: the rights the server granted. Cleared when the application's data is.
 */
public class SecurityContext {
	private static SecurityContext instance;

	private final UserRights rights = new UserRights();

	public static synchronized SecurityContext getInstance() {
		if (instance == null) {
			instance = new SecurityContext();
		}
		return instance;
	}

	/**
	 * The next getInstance builds a context with empty rights; references already handed out keep
	 * the old one.
	 */
	public static synchronized void resetInstance() {
		instance = null;
	}

	public UserRights getRights() {
		return rights;
	}
}
