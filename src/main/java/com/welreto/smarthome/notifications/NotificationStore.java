/*
 * An in-memory list of received notifications. getItems returns the live list, so callers add to
 * it and read it directly, and clear empties it for every holder.
 */
package com.welreto.smarthome.notifications;

import java.util.ArrayList;
import java.util.List;

public class NotificationStore {

    private final List<NotificationItem> items = new ArrayList<>();

    public void clear() {
        items.clear();
    }

    public List<NotificationItem> getItems() {
        return items;
    }
}
