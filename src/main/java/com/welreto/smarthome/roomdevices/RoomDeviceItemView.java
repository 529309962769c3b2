/*
 * Common base for room device rows. Each subclass is a RelativeLayout that fills its widgets from
 * a DeviceVO in bind().
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.widget.RelativeLayout;

import com.welreto.server.api.mobile.device.shared.DeviceVO;

public abstract class RoomDeviceItemView extends RelativeLayout {

    public RoomDeviceItemView(Context context) {
        super(context);
    }

    public abstract void bind(DeviceVO device);
}
