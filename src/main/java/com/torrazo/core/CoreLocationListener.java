/*
 * Hands one location fix to a waiting thread: on the first update it stops further updates, stores
 * the fix only while a request is in progress, and wakes one waiter on the shared mutex.
 */
package com.torrazo.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

// receives the location fix that UiRequestBridge.getLocation waits for
public class CoreLocationListener implements LocationListener {
	private final CoreApplication application;

	public CoreLocationListener(CoreApplication application) {
		this.application = application;
	}

	@Override
	public void onLocationChanged(Location location) {
		application.g_locManager.removeUpdates(this);
		synchronized (application.g_LocationMutex) {
			if (application.getLocationInProgress)
				application.g_mg_value.location = location;
			// Notifies whether or not the fix was stored.
			application.g_LocationMutex.notify();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
