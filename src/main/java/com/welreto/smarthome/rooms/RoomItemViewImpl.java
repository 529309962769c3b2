/*
 * Concrete room tile. The constructor registers the tile on its own view-changed notifier. build
 * then calls onFinishInflate, which inflates the rooms list item layout into the view and assigns
 * icon and nameView by id. RoomsAdapter.createRoomView creates its tiles through build.
 */
package com.welreto.smarthome.rooms;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class RoomItemViewImpl
        extends RoomItemView
        implements
        org.androidannotations.api.view.HasViews,
        org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so the layout is added to the view only once.
     */
    private boolean alreadyInflated_ = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public RoomItemViewImpl(Context context) {
        super(context);
        init_();
    }

    public static RoomItemView build(Context context) {
        RoomItemViewImpl instance = new RoomItemViewImpl(context);
        instance.onFinishInflate();
        // Called directly because a view built in code never gets onFinishInflate from the
        // framework.
        return instance;
    }

    private void init_() {
        // Briefly makes this tile's notifier current so the listener registration attaches to it,
        // then puts the previous one back.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        icon = ((ImageView) hasViews.internalFindViewById(com.zigberg.smarthome.R.id.roomIcon));
        nameView = ((TextView) hasViews.internalFindViewById(com.zigberg.smarthome.R.id.roomName));
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return ((T) findViewById(resId));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.zigberg.smarthome.R.layout.rooms_list_item, this);
            // Assigns icon and nameView through onViewChanged. Before this, bind would hit null
            // fields.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
