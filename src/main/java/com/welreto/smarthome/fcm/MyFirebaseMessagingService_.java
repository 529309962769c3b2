/*
 * Supplies FcmMessageHandler's four collaborators: the system notification manager, the session,
 * the device repository and the process-wide notification store. It assigns them in onCreate
 * before calling super, so they are set before any message is handled.
 */
package com.welreto.smarthome.fcm;

import android.app.NotificationManager;
import android.content.Context;

import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.notifications.NotificationStoreSingleton;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;

public final class MyFirebaseMessagingService_ extends FcmMessageHandler {

  private void injectBeans() {
      notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
      preferences = AppSession.getInstance(this);
      deviceRepository = RoomsRepositoryImpl.getInstance(this);
      notificationStore = NotificationStoreSingleton.getInstance_(this);
  }

  @Override
  public void onCreate() {
    injectBeans();
    super.onCreate();
  }
}
