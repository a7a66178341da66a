/*
 * Maps a class to one service object; registering a type again replaces the earlier service, and
 * an unregistered type yields null.
 */
package com.torrazo.richclient;

import java.util.HashMap;
import java.util.Map;

/**
 * The client's services, by type.
 */
public class ServiceRegistry {
	private final Map<Class, Object> services = new HashMap<Class, Object>();

	public synchronized void registerService(Class type, Object service) {
		services.put(type, service);
	}

	public synchronized Object getService(Class type) {
		return services.get(type);
	}
}
