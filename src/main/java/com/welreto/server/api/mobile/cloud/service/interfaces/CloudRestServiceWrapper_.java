/*
 * Builds a CloudRestServiceWrapper with its dependencies taken from a Context: the connectivity
 * service, the AppSession instance, the context itself and a new CloudRestService_. getInstance_
 * returns a fresh object on each call, and rebind reruns init_ with another Context, replacing all
 * four fields.
 */
package com.welreto.server.api.mobile.cloud.service.interfaces;

import android.content.Context;
import android.net.ConnectivityManager;

import com.welreto.smarthome.common.AppSession;

public final class CloudRestServiceWrapper_ extends CloudRestServiceWrapper {
  private Context context_;

  private CloudRestServiceWrapper_(Context context) {
    context_ = context;
    init_();
  }

  public static CloudRestServiceWrapper_ getInstance_(Context context) {
    return new CloudRestServiceWrapper_(context);
  }

  private void init_() {
    connectivityManager = ((ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE));
    session = AppSession.getInstance(context_);
    context = context_;
    restService = new CloudRestService_(context_);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
