/*
 * Builds a notification row by inflating its layout into itself. create calls onFinishInflate by
 * hand because the view is never inflated from XML. The first call inflates
 * notifications_list_item and notifies the private binder, which calls onViewChanged to assign
 * titleView and timeView. The initialized flag makes any later call skip this work.
 */
package com.welreto.smarthome.notifications;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zigberg.smarthome.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationItemViewInjected extends NotificationItemView implements HasViews, OnViewChangedListener {
  private boolean initialized = false;

  private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

  public NotificationItemViewInjected(Context context) {
    super(context);

    injectViews();
  }

  public static NotificationItemView create(Context context) {
    NotificationItemViewInjected view = new NotificationItemViewInjected(context);
    view.onFinishInflate();
    return view;
  }

  /**
   * Makes viewBinder the current notifier only long enough to register this view as its listener,
   * then restores the previous notifier, so the registration lands on this view's own binder.
   */
  private void injectViews() {
    OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousViewBinder);
  }

  @Override
  public void onViewChanged(HasViews sourceView) {
    titleView = (TextView) sourceView.internalFindViewById(R.id.notificationText);
    timeView = (TextView) sourceView.internalFindViewById(R.id.notificationTime);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onFinishInflate() {
    // Without this guard, a repeated onFinishInflate would inflate a second copy of the layout
    // into the row.
    if (!initialized) {
      initialized = true;
      inflate(getContext(), R.layout.notifications_list_item, this);
      viewBinder.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
}
