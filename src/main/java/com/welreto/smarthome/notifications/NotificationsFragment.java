/*
 * Shows stored notifications in a single-column list and lets the user mute, unmute or clear them
 * from the options menu. setUp runs once the views are bound: it loads the mute flag, sets the
 * action bar title, attaches the adapter and registers a receiver that redraws on each
 * "notificationAdded". onDestroyView unregisters that receiver. Mute and unmute update the flag,
 * the menu and the saved session, and FcmMessageHandler reads that saved value before posting a
 * system notification. The injected subclass assigns every service and view field before these
 * methods run.
 */
package com.welreto.smarthome.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.smarthome.MainActivity;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.common.ToastHelper;
import com.zigberg.smarthome.R;

public class NotificationsFragment extends Fragment {

    DeviceRestServiceWrapper deviceService;

    SwipeRefreshLayout swipeRefresh;

    RoomRestServiceWrapper roomService;

    RecyclerView recyclerView;

    NotificationListAdapter adapter;

    NotificationStore store;

    NotificationManager notificationManager;

    ToastHelper notifier;

    SessionState preferences;

    /**
     * Starts as true until setUp's loadMuteState replaces it with the saved value.
     */
    private boolean notificationsEnabled = true;

    /**
     * Set in onCreateOptionsMenu, and updateMenuItems needs it, so the menu must exist before
     * mute, unmute or updateMenuItems is called.
     */
    private Menu menu;

    public MainActivity getHomeActivity() {
        return ((MainActivity) getActivity());
    }

    public void mute() {
        notificationsEnabled = false;
        notifier.showInfo(R.string.notifications_message_muted);

        updateMenuItems();
        persistMuteState();
    }

    public void unmute() {
        notificationsEnabled = true;
        notifier.showInfo(R.string.notifications_message_unmuted);

        updateMenuItems();
        persistMuteState();
    }

    /**
     * Empties the shared store, redraws the list, and removes every notification this app posted
     * to the status bar.
     */
    public void clearNotifications() {
        store.clear();
        this.recyclerView.getAdapter().notifyDataSetChanged();
        notificationManager.cancelAll();
    }

    /**
     * Saves the flag so it outlasts this screen, because the messaging service checks
     * getNotificationEnabled before posting.
     */
    public void persistMuteState() {
        preferences.setNotificationEnabled(notificationsEnabled);
        preferences.save();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;

        updateMenuItems();
    }

    public void loadMuteState() {
        notificationsEnabled = preferences.getNotificationEnabled();
    }

    /**
     * Exactly one of the two items is visible: unmute while muted, mute while enabled.
     */
    public void updateMenuItems() {
        this.menu.findItem(R.id.menu_item_unmute_notifications).setVisible(!notificationsEnabled);
        this.menu.findItem(R.id.menu_item_mute_notifications).setVisible(notificationsEnabled);
    }

    BroadcastReceiver receiver = null;

    public void setUp() {
        loadMuteState();

        // A very large trigger distance keeps the swipe gesture from practically ever starting a
        // refresh.
        swipeRefresh.setDistanceToTriggerSync(99999);

        getHomeActivity().getSupportActionBar()
                .setTitle(R.string.notifications_activity_title);

        // Every "notificationAdded" broadcast triggers a full redraw from the store, because the
        // broadcast carries no data.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("notificationAdded"));

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                // Converts 5 dp to pixels at the current density, so density 2.0 gives 10 px. Each
                // side gets this padding, so neighbouring rows sit 10 dp apart.
                int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics()));
                rect.left = padding;
                rect.right = padding;
                rect.bottom = padding;
                rect.top = padding;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the store on each resume so the list matches its current contents.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in setUp, so each created view holds one receiver at a time.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
