package com.torrazo.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// a service that holds the application while its pop-up windows are shown; the application keeps it as HolderService
public class PopUpService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// Set on create and cleared on destroy, so HolderService is non-null only while this
		// service lives.
		CoreApplication.getInstance().HolderService = this;
	}

	@Override
	public void onDestroy() {
		CoreApplication.getInstance().HolderService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is only started.
		return null;
	}
}
