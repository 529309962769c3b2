/*
 * Shows a motion sensor's latest state and the time of its last change, read from the device's
 * attributes. setupScreen looks up the device in the repository by the id in the intent extra and
 * registers a receiver for "attributeChanged" broadcasts about that device. It then calls
 * refreshSensor once, so the screen is filled before any broadcast arrives.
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

public class MotionSensorActivity extends DeviceActivity {

    TextView motionText;

    TextView timeText;

    RoomsRepository deviceRepository;

    SessionState session;


    public void navigateUp() {
        finish();
    }


    public void setupScreen() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        device = (DeviceVO) getIntent().getSerializableExtra("device");
        device = deviceRepository.findDeviceById(device.getId());
        getSupportActionBar().setTitle(device.getName());

        LocalBroadcastManager.getInstance(MotionSensorActivity.this).registerReceiver(attributeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts for other devices are ignored; a missing deviceId extra defaults to
                // 0.
                if (device.getId().equals(intent.getLongExtra("deviceId", 0))) {
                    refreshSensor();
                }
            }
        }, new IntentFilter("attributeChanged"));

        refreshSensor();
    }


    public void refreshSensor() {
        for (DeviceAttributeVO attr : device.getAttributes()) {
            if (attr.getCode().equals("P2_MOTION_SENSOR_MOTION")) {
                // Only an exact "true" or "false" changes the text; any other value leaves the
                // previous text in place.
                if (attr.getValue().equals("true")) {
                    motionText.setText("Motion detected");
                }
                if (attr.getValue().equals("false")) {
                    motionText.setText("No motion");
                }
            }
            if (attr.getCode().equals("P2_MOTION_SENSOR_LAST_CHANGE")) {
                // The value is read as milliseconds since the epoch and shown with the device's
                // locale date and time formats; a non-numeric value makes parseLong throw.
                Date when = new Date(Long.parseLong(attr.getValue()));
                timeText.setText(DateFormat.getDateFormat(this).format(when) + " "
                        + DateFormat.getTimeFormat(this).format(when));
            }
        }
    }
}
