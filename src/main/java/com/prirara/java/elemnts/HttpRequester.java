package com.prirara.java.elemnts;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The application's HTTP state: the cookies (the server's session cookies among them) that every
 * connection of the client shares. initialize installs the cookie store, reset forgets the cookies
 * when the application ends its session.
 */
public class HttpRequester {
	private CookieManager cookieManager;

	public void initialize() {
		CookieHandler current = CookieHandler.getDefault();
		// Reuse a cookie manager that is already installed, so the cookies it holds stay shared.
		if (current instanceof CookieManager) {
			cookieManager = (CookieManager) current;
		} else {
			// With a null store, the manager keeps its cookies in its own in-memory store.
			cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
			CookieHandler.setDefault(cookieManager);
		}
		System.setProperty("http.keepAlive", "true");
	}

	public void reset() {
		// Before initialize there are no cookies to forget.
		if (cookieManager != null)
			cookieManager.getCookieStore().removeAll();
	}

}
