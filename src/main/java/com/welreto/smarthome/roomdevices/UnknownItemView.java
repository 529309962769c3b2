/*
 * Fallback row for devices without a specific view. It shows only the icon chosen from the model
 * and the device name, and it reads no attributes.
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.device.DeviceIcons;

public class UnknownItemView extends RoomDeviceItemView {

    TextView nameView;

    ImageView iconView;

    public UnknownItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(DeviceVO device) {
        iconView.setImageResource(DeviceIcons.iconForType(device.getModel()));
        nameView.setText(device.getName());
    }
}
