/*
 * Holds one process-wide DeviceStore, so every caller of getInstance shares the same device list.
 */
package com.welreto.smarthome.d;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppDeviceStore extends DeviceStore {

	private static AppDeviceStore instance;

	private Context context;

	private AppDeviceStore(Context context) {
		this.context = context;
	}

	/**
	 * Builds the instance on the first call only, from the application context rather than the
	 * caller's, with the view-change notifier set to null while it is built and restored
	 * afterwards.
	 */
	public static AppDeviceStore getInstance(Context context) {
		if (instance == null) {
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			instance = new AppDeviceStore(context.getApplicationContext());
			instance.initialize();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance;
	}

	private void initialize() {

	}

}
