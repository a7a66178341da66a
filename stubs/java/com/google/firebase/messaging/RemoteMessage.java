/*
 * Plain stand-in for Firebase's push message (a push service that is not rebuilt here): the message's data pairs.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> data = new HashMap<String, String>();

	public RemoteMessage(Bundle bundle) {
		// Unlike Firebase, keeps reserved keys too.
		for (String key : bundle.keySet())
			data.put(key, String.valueOf(bundle.get(key)));
	}

	public Map<String, String> getData() {
		return data;
	}
}
