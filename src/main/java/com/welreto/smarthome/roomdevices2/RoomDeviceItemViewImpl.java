/*
 * Concrete row for the room's device list. The constructor registers the row for view callbacks
 * and fills service, notifier and progress from the context. build then inflates the row layout,
 * which assigns nameView and iconView and hooks the remove icon's click to onRemoveClicked. The
 * adapter listener reaches the row only through bind.
 */
package com.welreto.smarthome.roomdevices2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;

/**
 * Build through build() so that service, notifier and progress are set in init_ and the views are
 * assigned before bind.
 */
public final class RoomDeviceItemViewImpl
        extends RoomDeviceItemView
        implements
        org.androidannotations.api.view.HasViews,
        org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Keeps the layout from being added twice when onFinishInflate runs both from build and again
     * later.
     */
    private boolean alreadyInflated_ = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public RoomDeviceItemViewImpl(Context context) {
        super(context);
        init_();
    }

    public static RoomDeviceItemView build(Context context) {
        RoomDeviceItemViewImpl instance = new RoomDeviceItemViewImpl(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The registration below must happen while this row's notifier is current. The previous
        // notifier is restored at the end of init_, after the other fields are filled.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These three come from the view's context at construction, before any layout or child
        // view exists.
        service = RoomRestServiceWrapper_.getInstance_(getContext());
        notifier = ContextToastHelper.create(getContext());
        progress = ProgressOverlay.create(getContext());
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        nameView = ((TextView) hasViews.internalFindViewById(com.zigberg.smarthome.R.id.roomDeviceName));
        iconView = ((ImageView) hasViews.internalFindViewById(com.zigberg.smarthome.R.id.roomDeviceIcon));
        // removeIcon may be missing from the layout. Without it no click listener is attached, and
        // nothing removes the device.
        View view_removeIcon = hasViews.internalFindViewById(com.zigberg.smarthome.R.id.removeIcon);
        if (view_removeIcon!= null) {
            view_removeIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Hands off to onRemoveClicked, which asks the parent RecyclerView for this
                    // row's current adapter position and passes it to the adapter's onItemSwiped.
                    RoomDeviceItemViewImpl.this.onRemoveClicked();
                }

            }
            );
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        // The cast to T is unchecked, so a wrong view type only fails with ClassCastException
        // where the caller casts the result.
        return ((T) findViewById(resId));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.zigberg.smarthome.R.layout.room_edit_devices_item, this);
            // Fires onViewChanged over the inflated layout. Before this, nameView and iconView are
            // null and bind would throw NullPointerException.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
