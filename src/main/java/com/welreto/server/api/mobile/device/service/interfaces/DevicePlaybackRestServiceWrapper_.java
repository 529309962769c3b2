/*
 * Builds a DevicePlaybackRestServiceWrapper and fills its inherited fields from one Context.
 * getInstance_ returns a new instance on every call, and rebind swaps the context and rebuilds all
 * four dependencies.
 */
package com.welreto.server.api.mobile.device.service.interfaces;

import android.content.Context;
import android.net.ConnectivityManager;

import com.welreto.smarthome.common.AppSession;

public final class DevicePlaybackRestServiceWrapper_ extends DevicePlaybackRestServiceWrapper {

	private Context appContext;

	private DevicePlaybackRestServiceWrapper_(Context context) {
		appContext = context;
		init_();
	}

	public static DevicePlaybackRestServiceWrapper_ getInstance_(Context context) {
		return new DevicePlaybackRestServiceWrapper_(context);
	}

	private void init_() {
		connectivityManager = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE));
		session = AppSession.getInstance(appContext);
		context = appContext;
		restService = new DevicePlaybackRestService_(appContext);
	}

	/**
	 * Reruns init_, which also creates a fresh DevicePlaybackRestService_ with a new RestTemplate.
	 */
	public void rebind(Context context) {
		appContext = context;
		init_();
	}

}
