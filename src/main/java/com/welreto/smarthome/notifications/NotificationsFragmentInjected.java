/*
 * Connects NotificationsFragment to its layout, menu and collaborators. onCreate makes viewBinder
 * the current notifier while injectDependencies registers this fragment and assigns the services,
 * shared store, adapter and session, then restores the previous notifier. onCreateView inflates
 * fragment_notifications unless the superclass returns a view. onViewCreated then notifies
 * viewBinder, which calls onViewChanged to find the swipe layout and the list and run setUp. Menu
 * selections go to mute, unmute or clear, and builder creates instances carrying any arguments
 * that were set.
 */
package com.welreto.smarthome.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationsFragmentInjected extends NotificationsFragment implements HasViews, OnViewChangedListener {
  private View contentView;
  private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

  public static NotificationsFragmentBuilder builder() {
    return new NotificationsFragmentBuilder();
  }

  private void injectDependencies(Bundle bundle) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    notificationManager = ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
    deviceService = DeviceRestServiceWrapper_.getInstance_(getActivity());
    roomService = RoomRestServiceWrapper_.getInstance_(getActivity());
    adapter = NotificationListAdapterImpl.create(getActivity());
    store = NotificationStoreSingleton.getInstance_(getActivity());
    notifier = ContextToastHelper.create(getActivity());
    preferences = AppSession.getInstance(getActivity());
    // Without this, the fragment's onCreateOptionsMenu would not be called and the menu field
    // would stay null.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    contentView = super.onCreateView(inflater, container, bundle);
    if (contentView == null) {
      contentView = inflater.inflate(R.layout.fragment_notifications, container, false);
    }
    return contentView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    // Inflated before super so the base class finds both mute items when it calls updateMenuItems.
    menuInflater.inflate(R.menu.notifications_menu, menu);
    super.onCreateOptionsMenu(menu, menuInflater);
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    viewBinder.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews sourceView) {
    swipeRefresh = (SwipeRefreshLayout) sourceView.internalFindViewById(R.id.notifications_swipe_refresh);
    recyclerView = (RecyclerView) sourceView.internalFindViewById(R.id.notificationList);
    // setUp runs only after both views are found, because it configures them. It runs on every
    // onViewCreated, so a recreated view registers a fresh receiver after onDestroyView removed
    // the old one.
    setUp();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    int itemId = item.getItemId();
    if (itemId == R.id.menu_item_mute_notifications) {
      mute();
    } else if (itemId == R.id.menu_item_unmute_notifications) {
      unmute();
    } else if (itemId == R.id.menu_item_clear_notifications) {
      clearNotifications();
    } else {
      // Items not handled here go to the base Fragment, which returns false by default.
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before the view exists or after it is destroyed.
    return contentView == null ? null : (T) contentView.findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // viewBinder must be current while injectDependencies registers this fragment, so the listener
    // is attached to it and not to another notifier.
    OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousViewBinder);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the view references lets the destroyed views be collected; onViewChanged assigns
    // them again for a new view.
    contentView = null;
    swipeRefresh = null;
    recyclerView = null;
  }

  public static class NotificationsFragmentBuilder extends FragmentBuilder<NotificationsFragmentBuilder, NotificationsFragment> {
    public NotificationsFragment build() {
      NotificationsFragmentInjected fragment_ = new NotificationsFragmentInjected();
      // args holds whatever was set through FragmentBuilder before build was called.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
