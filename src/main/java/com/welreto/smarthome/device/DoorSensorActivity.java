/*
 * Shows a door sensor's state and the time of its last change. setupView loads the device by the
 * id from the intent and registers an "attributeChanged" receiver for that device. refreshStatus
 * reads two attributes from the device held in memory and writes them into the two text views.
 */
package com.welreto.smarthome.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.shared.DeviceAttributeVO;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.smarthome.common.SessionState;
import com.welreto.smarthome.rooms.RoomsRepository;

import java.util.Date;

public class DoorSensorActivity extends DeviceActivity {

    RoomsRepository deviceRepository;

    SessionState session;

    TextView doorStatusText;

    TextView lastChangeText;


    public void closeActivity() {
        finish();
    }

    public void setupView() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        device = (DeviceVO) getIntent().getSerializableExtra("device");
        device = deviceRepository.findDeviceById(device.getId());

        getSupportActionBar().setTitle(device.getName());

        // The receiver is registered before the first refreshStatus, and it refreshes only for
        // broadcasts whose deviceId matches this device.
        LocalBroadcastManager.getInstance(this).registerReceiver(attributeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (device.getId().equals(intent.getLongExtra("deviceId", 0))) {
                    refreshStatus();
                }
            }
        }, new IntentFilter("attributeChanged"));


        refreshStatus();
    }

    public void refreshStatus() {
        for (DeviceAttributeVO attr : this.device.getAttributes()) {

            if (attr.getCode().equals("P2_DOOR_SENSOR_CONTACT")) {
                // "true" shows Closed and "false" shows Open; any other value leaves the text as
                // it was.
                if (attr.getValue().equals("true")) {
                    doorStatusText.setText("Closed");
                }
                if (attr.getValue().equals("false")) {
                    doorStatusText.setText("Open");
                }
            }

            if (attr.getCode().equals("P2_DOOR_SENSOR_LAST_CHANGE")) {
                // The value is read as epoch milliseconds, so a non-numeric value throws
                // NumberFormatException; for example "0" is 1 January 1970 UTC, shown in the
                // device's time zone.
                Date date = new Date(Long.parseLong(attr.getValue()));
                // Date and time follow the device's locale and user settings, such as the 12- or
                // 24-hour clock.
                lastChangeText.setText(DateFormat.getDateFormat(this).format(date) + " " + DateFormat.getTimeFormat(this).format(date));
            }
        }
    }

}
