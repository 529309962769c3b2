/*
 * Gives the process one NotificationStore, made on first request from the application context so
 * it holds no activity. The current notifier is set to null during construction and then restored,
 * so creating the store registers nothing with any active view binder.
 */
package com.welreto.smarthome.notifications;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationStoreSingleton extends NotificationStore {
  private Context context;

  private static NotificationStoreSingleton instance_;

  private NotificationStoreSingleton(Context context) {
    this.context = context;
  }

  public static NotificationStoreSingleton getInstance_(Context context) {
    if (instance_ == null) {
      Context context_ = context.getApplicationContext();
      OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new NotificationStoreSingleton(context_);
      instance_.initialize();
      OnViewChangedNotifier.replaceNotifier(previousViewBinder);
    }
    return instance_;
  }

  private void initialize() {
  }
}
