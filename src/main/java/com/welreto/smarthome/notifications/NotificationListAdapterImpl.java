/*
 * Concrete adapter made only through create, which keeps the host context and wires in the
 * process-wide store, so each adapter reads the same list the messaging service appends to.
 */
package com.welreto.smarthome.notifications;

import android.content.Context;

public final class NotificationListAdapterImpl extends NotificationListAdapter {
  private Context hostContext;

  private NotificationListAdapterImpl(Context context) {
    this.hostContext = context;
    initialize();
  }

  public static NotificationListAdapterImpl create(Context context) {
    return new NotificationListAdapterImpl(context);
  }

  private void initialize() {
    store = NotificationStoreSingleton.getInstance_(hostContext);
    context = hostContext;
  }
}
