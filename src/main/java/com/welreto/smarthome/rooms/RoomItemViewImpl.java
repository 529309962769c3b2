package com.welreto.smarthome.rooms;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Create instances through build, not the constructor, so the layout is inflated and icon and
 * nameView are assigned before bind.
 */
public final class RoomItemViewImpl
        extends RoomItemView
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

    public RoomItemViewImpl(Context context) {
        super(context);
        init_();
    }

    public static RoomItemView build(Context context) {
        RoomItemViewImpl instance = new RoomItemViewImpl(context);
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
        icon = ((ImageView) hasViews.b(com.zigberg.smarthome.R.id.roomIcon));
        nameView = ((TextView) hasViews.b(com.zigberg.smarthome.R.id.roomName));
    }

    @Override
    public <T extends View> T b(int resId) {
        return ((T) findViewById(resId));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view itself, so the ids above are looked up with this view's
            // findViewById.
            inflate(getContext(), com.zigberg.smarthome.R.layout.rooms_list_item, this);
            onViewChangedNotifier_.a((org.a.a.b.a_2) this);
        }
        super.onFinishInflate();
    }

}
