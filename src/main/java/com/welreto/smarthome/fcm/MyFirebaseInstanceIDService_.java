/*
 * Sets the session and authentication client in onCreate, before super.onCreate, so both are in
 * place when onTokenRefresh runs.
 */
package com.welreto.smarthome.fcm;

import com.welreto.server.api.mobile.user.service.interfaces.AuthenticationRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;

/**
 * Fills the fields TokenRefreshService uses.
 */
public final class MyFirebaseInstanceIDService_ extends TokenRefreshService {

  private void injectBeans() {
      session = AppSession.getInstance(this);
      authService = AuthenticationRestServiceWrapper_.getInstance_(this);
  }

  @Override
  public void onCreate() {
    injectBeans();
    super.onCreate();
  }
}
