/*
 * Shows a door sensor's name, and maps its contact attribute to the status text Closed or Open.
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;

public class DoorSensorItemView extends RoomDeviceItemView {

    TextView nameView;

    TextView statusView;

    public DoorSensorItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(DeviceVO device) {
        nameView.setText(device.getName());

        for (DeviceAttributeVO a : device.getAttributes()) {
            if (a.getCode().equals("P2_DOOR_SENSOR_CONTACT")) {
                // Only the exact lowercase strings true and false change the status. Any other
                // value, such as "TRUE", leaves the status text as it was.
                if (a.getValue().equals("true"))
                    statusView.setText("Closed");

                if (a.getValue().equals("false"))
                    statusView.setText("Open");
            }
        }
    }
}
