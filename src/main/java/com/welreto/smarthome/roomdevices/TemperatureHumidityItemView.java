/*
 * Shows a temperature and humidity sensor's name, readings and offline state. Readings come from
 * attributes matched by exact code, and the offline icon follows the device's connection status.
 */
package com.welreto.smarthome.roomdevices;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.device.shared.NetworkConnectionStatus;

import java.util.Date;

public class TemperatureHumidityItemView extends RoomDeviceItemView {

    TextView nameView;

    TextView temperatureView;

    TextView humidityView;

    ImageView offlineIcon;

    public TemperatureHumidityItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(DeviceVO device) {
        nameView.setText(device.getName());
        // Read before the loop so the icon update happens even when the attribute list is empty.
        boolean isOffline = device.getStatus() == NetworkConnectionStatus.OFFLINE;

        for (DeviceAttributeVO a : device.getAttributes()) {
            switch (a.getCode()) {
                case "P2_TEMPERATURE_HUMIDITY_SENSOR_HUMIDITY":
                    // Float.parseFloat throws on a non-numeric value, which ends bind before the
                    // offline icon is updated. Concatenating with "" prints Float.toString, so
                    // "45" is shown as "45.0".
                    float hum = Float.parseFloat(a.getValue());
                    humidityView.setText(hum+"");
                    break;
                case "P2_TEMPERATURE_HUMIDITY_SENSOR_LAST_UPDATE":
                    // Parsed as epoch milliseconds. A bad value throws here and skips the
                    // remaining attributes and the icon update.
                    Date msgTime = new Date(Long.parseLong(a.getValue()));
                    break;
                case "P2_TEMPERATURE_HUMIDITY_SENSOR_TEMPERATURE":
                    float temp = Float.parseFloat(a.getValue());
                    temperatureView.setText(temp+"");
                    break;
            }
        }

        // Visibility is set in both branches, so the icon hides again when a device that was
        // offline comes back online.
        if (isOffline)
            offlineIcon.setVisibility(View.VISIBLE);
        else
            offlineIcon.setVisibility(View.GONE);
    }
}
