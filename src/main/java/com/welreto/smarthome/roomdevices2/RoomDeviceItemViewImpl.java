package com.welreto.smarthome.roomdevices2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.ContextToastHelperImpl;
import com.welreto.smarthome.common.ProgressOverlayImpl;

/**
 * Build through build() so that service, itemMenu and helper are set in init_ and the views are
 * assigned before bind.
 */
public final class RoomDeviceItemViewImpl
        extends RoomDeviceItemView
        implements
        org.a.a.b.a_2,
        org.a.a.b.b
{

    /**
     * Lets repeat calls to onFinishInflate skip inflating the layout again and attaching a second
     * click listener.
     */
    private boolean alreadyInflated_ = false;

    private final org.a.a.b.c onViewChangedNotifier_ = new org.a.a.b.c();

    public RoomDeviceItemViewImpl(Context context) {
        super(context);
        init_();
    }

    public static RoomDeviceItemView build(Context context) {
        RoomDeviceItemViewImpl instance = new RoomDeviceItemViewImpl(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Services are fetched while this view's notifier is current; the previous notifier is
     * restored last.
     */
    private void init_() {
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(onViewChangedNotifier_);
        org.a.a.b.c.a((org.a.a.b.b) this);
        service = RoomRestServiceWrapper_.getInstance_(getContext());
        itemMenu = ContextToastHelperImpl.getInstance_(getContext());
        helper = ProgressOverlayImpl.getInstance_(getContext());
        org.a.a.b.c.a(previousNotifier);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        nameView = ((TextView) hasViews.b(com.zigberg.smarthome.R.id.roomDeviceName));
        iconView = ((ImageView) hasViews.b(com.zigberg.smarthome.R.id.roomDeviceIcon));
        // removeIcon may be missing from the layout. Without it no click listener is attached, and
        // only a swipe removes the device.
        View view_removeIcon = hasViews.b(com.zigberg.smarthome.R.id.removeIcon);
        if (view_removeIcon!= null) {
            view_removeIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RoomDeviceItemViewImpl.this.onRemoveClicked();
                }

            }
            );
        }
    }

    @Override
    public <T extends View> T b(int resId) {
        return ((T) findViewById(resId));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view itself, so the ids above are found with this view's
            // findViewById.
            inflate(getContext(), com.zigberg.smarthome.R.layout.room_edit_devices_item, this);
            onViewChangedNotifier_.a((org.a.a.b.a_2) this);
        }
        super.onFinishInflate();
    }

}
