/*
 * Shows an RGBW light's icon, name and an On/Off status read from its power attribute.
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.device.DeviceIcons;

public class LightRgbwItemView extends RoomDeviceItemView {

    TextView nameView;

    ImageView iconView;

    TextView statusView;

    public LightRgbwItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(DeviceVO device) {
        iconView.setImageResource(DeviceIcons.iconForType(device.getModel()));
        nameView.setText(device.getName());

        for (DeviceAttributeVO a : device.getAttributes()) {
            // Any code ending in POWER matches, and the last match wins. Boolean.valueOf ignores
            // case and gives false for anything else, so "TRUE" shows On and "yes" or null shows
            // Off.
            if (a.getCode().endsWith("POWER")) {
                Boolean stateOn = Boolean.valueOf(a.getValue());
                statusView.setText(stateOn ? "On" : "Off");
            }
        }
    }
}
