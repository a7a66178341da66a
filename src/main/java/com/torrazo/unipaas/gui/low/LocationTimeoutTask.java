package com.torrazo.unipaas.gui.low;

import com.torrazo.core.CoreApplication;

/**
 * Ends a location request that got no fix in time: the listening stops and the waiting caller goes on
 * without a location.
 */
class LocationTimeoutTask implements Runnable {
	private final UiRequestBridge bridge;

	LocationTimeoutTask(UiRequestBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		CoreApplication app = CoreApplication.getInstance();
		if (app.locationListener != null)
			app.g_locManager.removeUpdates(app.locationListener);
		// The waiter is released whether or not a listener was removed; the null location is set
		// under the mutex before the wakeup.
		synchronized (app.g_LocationMutex) {
			bridge.result.location = null;
			app.g_LocationMutex.notifyAll();
		}
	}
}
