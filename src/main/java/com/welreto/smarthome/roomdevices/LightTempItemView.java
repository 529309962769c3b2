/*
 * Fills a colour-temperature light row with the icon for its model, its name, and On or Off from
 * its power attribute.
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.device.DeviceIcons;

public class LightTempItemView extends RoomDeviceItemView {

    TextView nameView;

    ImageView iconView;

    TextView statusView;

    public LightTempItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(DeviceVO device) {
        iconView.setImageResource(DeviceIcons.iconForType(device.getModel()));
        nameView.setText(device.getName());

        for (DeviceAttributeVO a : device.getAttributes()) {
            // Matches any code ending in POWER, and a later match replaces an earlier one. The
            // parse ignores case, and a null or non-true value shows Off.
            if (a.getCode().endsWith("POWER")) {
                Boolean stateOn = Boolean.valueOf(a.getValue());
                statusView.setText(stateOn ? "On" : "Off");
            }
        }
    }
}
