/*
 * Plain stand-in for Firebase's instance id (a push/sign-in service that is not rebuilt here):
 * the app instance gets one registration token, made on the device and kept for the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	private final String token = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	/**
	 * Never null; Firebase's can be.
	 */
	public String getToken() {
		return token;
	}
}
