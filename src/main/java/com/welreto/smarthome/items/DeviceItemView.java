/*
 * List row for a managed device: bind shows the name, a marker when the device has a parent and an
 * icon chosen by model, and records the device id. While the row is attached, a matching
 * attributeChanged broadcast fades its activity icon. The child views are looked up by
 * DeviceItemViewImpl and must be set before bind.
 */
package com.welreto.smarthome.items;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.ManagedDeviceVO;
import com.welreto.smarthome.device.DeviceIcons;

public class DeviceItemView extends RelativeLayout {
    TextView nameView;

    View parentIcon;

    ImageView deviceIcon;

    View activityIcon;

    long deviceId = 0;

    private BroadcastReceiver receiver;

    public DeviceItemView(Context context) {
        super(context);

        // Every instance listens to local "attributeChanged" broadcasts while it is attached to a
        // window. The deviceId set by bind decides which broadcasts it reacts to.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An id of 0 means unbound, and broadcasts lacking the extra also read 0, so
                // neither can match. Example: a row bound to 42 fades on deviceId 42 and ignores
                // 7.
                if (deviceId != 0) {
                    if (deviceId == intent.getLongExtra("deviceId", 0)) {
                        AlphaAnimation animation = new AlphaAnimation(1, 0);

                        animation.setDuration(5000);
                        // Runs over 5000 ms from opaque to clear; fillAfter keeps the icon at
                        // alpha 0 once it ends.
                        animation.setFillAfter(true);

                        activityIcon.startAnimation(animation);
                    }
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so detached rows receive nothing.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("attributeChanged"));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    public void bind(ManagedDeviceVO managedDevice) {
        // getDevice must not be null.
        deviceId = managedDevice.getDevice().getId();
        nameView.setText(managedDevice.getDevice().getName());
        if (managedDevice.getParentDeviceId() != null) {
            parentIcon.setVisibility(View.VISIBLE);
        } else {
            parentIcon.setVisibility(View.GONE);
        }

        deviceIcon.setImageResource(DeviceIcons.iconForType(managedDevice.getDevice().getModel()));
    }
}
