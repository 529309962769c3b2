/*
 * Builds a wrapper bound to one Context and fills the four fields the base class reads, so any
 * call can run as soon as getInstance_ returns.
 */
package com.welreto.server.api.mobile.room.service.interfaces;

import android.content.Context;
import android.net.ConnectivityManager;

import com.welreto.smarthome.common.AppSession;

public final class RoomRestServiceWrapper_ extends RoomRestServiceWrapper {

	private Context appContext;

	private RoomRestServiceWrapper_(Context context) {
		appContext = context;
		init_();
	}

	/**
	 * Every call builds a new instance; nothing is cached or shared.
	 */
	public static RoomRestServiceWrapper_ getInstance_(Context context) {
		return new RoomRestServiceWrapper_(context);
	}

	/**
	 * Sets all four fields before the instance is handed out; context receives the same object as
	 * appContext, and so does the rest service.
	 */
	private void init_() {
		connectivityManager = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE));
		session = AppSession.getInstance(appContext);
		context = appContext;
		restService = new RoomRestService_(appContext);
	}

}
