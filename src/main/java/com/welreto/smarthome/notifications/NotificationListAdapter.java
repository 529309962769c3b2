/*
 * Supplies the shared NotificationStore list to a RecyclerView through BaseListAdapter, creating
 * injected rows and binding them newest first. The store and context fields are not set here, and
 * the concrete subclass assigns them.
 */
package com.welreto.smarthome.notifications;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.smarthome.common.BaseListAdapter;
import com.welreto.smarthome.common.ItemViewHolder;

import java.util.List;

public class NotificationListAdapter extends BaseListAdapter<NotificationItem, NotificationItemView> {

    Context context;

    NotificationStore store;

    @Override
    protected List<NotificationItem> getItems() {
        return store.getItems();
    }

    protected NotificationItemView createItemView(ViewGroup parent, int viewType) {
        return NotificationItemViewInjected.create(context);
    }

    @Override
    protected NotificationItemView createView(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    // Items are listed in reverse order, so the newest notification comes first.
    @Override
    public void onBindViewHolder(ItemViewHolder<NotificationItemView> view, int position) {
        // With getItemCount() at 3, position 0 reads index 2 (the item added last) and position 2
        // reads index 0.
        NotificationItem item = getItems().get(getItemCount() - position - 1);
        view.getView().bind(item);
    }
}
