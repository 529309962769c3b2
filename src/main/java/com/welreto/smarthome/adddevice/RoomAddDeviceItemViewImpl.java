package com.welreto.smarthome.adddevice;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Create instances through build, not the constructor, so the layout is inflated and name,
 * roomName and icon are assigned before bind.
 */
public final class RoomAddDeviceItemViewImpl
        extends RoomAddDeviceItemView
        implements
        org.a.a.b.a_2,
        org.a.a.b.b
{

    /**
     * Lets repeat calls to onFinishInflate skip inflating the layout again and reassigning the
     * views.
     */
    private boolean alreadyInflated_ = false;

    private final org.a.a.b.c onViewChangedNotifier_ = new org.a.a.b.c();

    public RoomAddDeviceItemViewImpl(Context context) {
        super(context);
        init_();
    }

    public static RoomAddDeviceItemView build(Context context) {
        RoomAddDeviceItemViewImpl instance = new RoomAddDeviceItemViewImpl(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Registers this view while its own notifier is the current one, then restores whatever was
     * current before.
     */
    private void init_() {
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(onViewChangedNotifier_);
        org.a.a.b.c.a((org.a.a.b.b) this);
        org.a.a.b.c.a(previousNotifier);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        name = ((TextView) hasViews.b(com.zigberg.smarthome.R.id.roomAddDeviceItemName));
        roomName = ((TextView) hasViews.b(com.zigberg.smarthome.R.id.roomAddDeviceItemRoomName));
        icon = ((ImageView) hasViews.b(com.zigberg.smarthome.R.id.roomAddDeviceItemIcon));
    }

    @Override
    public <T extends View> T b(int resId) {
        return ((T) findViewById(resId));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view itself, so the ids below are looked up with this view's
            // findViewById.
            inflate(getContext(), com.zigberg.smarthome.R.layout.room_add_device_list_item, this);
            onViewChangedNotifier_.a((org.a.a.b.a_2) this);
        }
        super.onFinishInflate();
    }

}
