/*
 * Shows a motion sensor's icon, name and motion status, and reads its last-change attribute.
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.device.DeviceIcons;

import java.util.Date;

public class MotionSensorItemView extends RoomDeviceItemView {

    TextView nameView;

    ImageView iconView;

    TextView statusView;

    public MotionSensorItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(DeviceVO device) {
        iconView.setImageResource(DeviceIcons.iconForType(device.getModel()));
        nameView.setText(device.getName());

        for (DeviceAttributeVO a : device.getAttributes()) {
            // Only the exact strings true and false update the text. Any other value leaves the
            // previous status shown.
            if (a.getCode().equals("P2_MOTION_SENSOR_MOTION")) {
                if (a.getValue().equals("true"))
                    statusView.setText("Motion detected");

                if (a.getValue().equals("false"))
                    statusView.setText("No motion");
            }
            // The value is read as epoch milliseconds. A non-numeric value throws
            // NumberFormatException, which stops bind before any later attributes are handled.
            if (a.getCode().equals("P2_MOTION_SENSOR_LAST_CHANGE")) {
                Date msgTime = new Date(Long.parseLong(a.getValue()));
            }
        }
    }
}
