package com.welreto.smarthome.d;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The app's single SnapshotCache, shared by the device rows, the cloud file rows and the motion
 * detection screen.
 */
public final class DeviceSettings extends SnapshotCache {

	private static DeviceSettings instance;

	private Context context;

	private DeviceSettings(Context context) {
		this.context = context;
	}

	/**
	 * Lazy singleton without locking; the first caller's application context is kept, and later
	 * contexts are ignored.
	 */
	public static DeviceSettings getInstance(Context context) {
		if (instance == null) {
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			instance = new DeviceSettings(context.getApplicationContext());
			instance.initialize();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance;
	}

	private void initialize() {

	}

}
