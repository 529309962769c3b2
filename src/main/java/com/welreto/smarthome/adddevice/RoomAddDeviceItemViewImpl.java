/*
 * Concrete device row. The constructor registers the row for view-changed callbacks on its own
 * notifier. build then calls onFinishInflate, which inflates the row layout into the view and
 * fills name, roomName and icon by id. bind is only usable after build returns.
 */
package com.welreto.smarthome.adddevice;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoomAddDeviceItemViewImpl
        extends RoomAddDeviceItemView
        implements
        HasViews,
        OnViewChangedListener
{

    /**
     * Makes sure the layout is added once, whether onFinishInflate is reached through build or
     * again later.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RoomAddDeviceItemViewImpl(Context context) {
        super(context);
        init_();
    }

    public static RoomAddDeviceItemView build(Context context) {
        RoomAddDeviceItemViewImpl instance = new RoomAddDeviceItemViewImpl(context);
        // Called directly because a view created in code is not inflated from XML, so the
        // framework never calls onFinishInflate for it.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Makes this row's notifier the current one so the registration below attaches to it, then
        // restores the previous notifier for whoever set it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        name = ((TextView) hasViews.internalFindViewById(com.zigberg.smarthome.R.id.roomAddDeviceItemName));
        roomName = ((TextView) hasViews.internalFindViewById(com.zigberg.smarthome.R.id.roomAddDeviceItemRoomName));
        icon = ((ImageView) hasViews.internalFindViewById(com.zigberg.smarthome.R.id.roomAddDeviceItemIcon));
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return ((T) findViewById(resId));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.zigberg.smarthome.R.layout.room_add_device_list_item, this);
            // Runs onViewChanged against the freshly inflated layout. Until this point the three
            // view fields are null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
